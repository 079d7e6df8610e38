/*
 * STAND-IN for the game's server (and the Facebook Graph "ids_for_business" call), not the real
 * service: a small JDK HttpServer on the loopback address with in-memory accounts, answering every path that
 * com.zalbezo.gp.repository.EyouRepository posts to, with the fields the SDK's beans read.
 * Start: java -cp <classes + compile jars> com.zalbezo.stubserver.StubServerKt <port> [settings file]
 * then run the host with -Deyou.api.url=http://localhost:<port>/ -Deyou.graph.url=http://localhost:<port>/graph/
 * What a game's back office sets comes from settings.json beside this file (or the file given), keyed
 * by path. The SMS code of the phone dialogs is printed on stdout. Nothing is stored on disk.
 */
package com.zalbezo.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zalbezo.gp.utils.AESEncode
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class Account(val uid: String, var username: String, var password: String, var phone: String = "")

/** [settings]: the back office's answers by path; [picture]: the placeholder image's address. */
class StubServer(private val settings: Map<String, Map<String, Any?>>, private val picture: String) {
    private val accounts = mutableMapOf<String, Account>()
    private val orders = mutableMapOf<String, Map<String, String>>()
    private val confirmed = mutableSetOf<String?>()
    private val smsCodes = mutableMapOf<String, String>()
    private val invites = mutableMapOf<String, MutableSet<String>>()
    private var nextUid = 100001
    private var nextOrder = 1

    private val ok = mapOf("status" to "1", "code" to "100", "message" to "ok", "msg" to "ok")

    private fun fail(code: String, text: String) =
        mapOf("status" to "0", "code" to code, "msg" to text, "message" to text, "info" to text)

    private fun byName(name: String?) = accounts.values.firstOrNull { it.username == name }

    private fun byUid(uid: String?) = accounts.values.firstOrNull { it.uid == uid }

    private fun create(name: String, password: String): Account {
        val account = Account((nextUid++).toString(), name, password)
        accounts[account.uid] = account
        return account
    }

    /** Google/Facebook users get an account of their own on first sign-in. */
    private fun external(key: String) = byName(key) ?: create(key, "")

    /** Answers one request: [path] is the last path segment, [p] the form or query fields. */
    fun answer(path: String, p: Map<String, String>): Map<String, Any?>? {
        // payload: AES-encrypted JSON; order_info: AES-encrypted k=v&k=v (StringUtils.spliceParam)
        val payload = p["payload"]?.let { parseJson(decrypt(it)) } ?: emptyMap()
        val orderInfo = p["order_info"]?.let { splice(decrypt(it)) } ?: emptyMap()
        return when (path) {
            "eyouLogin" -> {
                val account = byName(p["Username"])
                when {
                    account == null -> fail("201", "account not registered")
                    account.password != decrypt(p["Password"].orEmpty()) -> fail("202", "wrong password")
                    else -> ok + ("sdkuid" to account.uid)
                }
            }
            "registerForEyou" -> {
                val name = p["Username"].orEmpty()
                if (byName(name) != null) fail("401", "account already exists")
                else ok + ("uid" to create(name, p["Password"].orEmpty()).uid)
            }
            "forgetPwd" -> if (byName(p["username"]) != null) ok else fail("201", "account not registered")
            "userLoginTrack", "installInfoTrack", "uploadFBUserInfo", "getFreePurchaseAction",
            "getGooglePreOrderReward" -> ok
            "getPayBackCallBack" -> {
                confirmed.add(payload["ey_order_id"])
                ok
            }
            "googleLogin" -> mapOf("status" to "1", "uid" to external("google:" + p["userid"]).uid, "eyou_is_bound" to "0")
            "fbLogin" -> mapOf("status" to "2", "uid" to external("fb:" + p["fb_id_0"]).uid, "eyou_is_bound" to "0")
            "ids_for_business" -> {
                // The id comes from the access token alone. It takes the token's String hash code,
                // masks it to an unsigned 32-bit value and puts "fb" in front, so one token always
                // gives the same id and a different token usually gives another. The real Graph
                // call instead returns the ids Facebook holds for the token's user, whatever the
                // token's text.
                val fbId = "fb" + (p["access_token"].orEmpty().hashCode().toLong() and 0xffffffffL)
                mapOf("data" to listOf(mapOf("id" to fbId, "app" to mapOf("id" to "stub-app"))))
            }
            "getLocalCurrency" -> mapOf("status" to "1", "ip" to "", "ipGeo" to "") + set(path)
            "deleteAccount" -> {
                accounts.remove(payload["user_id"])
                ok
            }
            "getFBLikeList" -> mapOf(
                "status" to "2", "explain" to "Like our page to get a gift",
                "likelink" to "https://www.facebook.example/eyou",
                "data" to listOf(mapOf("id" to "1", "title" to "Like gift", "status" to "0"))
            )
            "getFBInviteList" -> {
                val invited = invites.getOrPut(p["uid"].orEmpty()) { mutableSetOf() }
                if (p["saveinvite"] == "1") invited.add(p["invitefbid"].orEmpty())
                mapOf(
                    "status" to "2", "id" to "1", "invitelang" to "Come and play with me!",
                    "maxinvitenum" to "10", "invitenum" to invited.size.toString(),
                    "explain" to "Invite friends to get gifts",
                    "data" to listOf(mapOf("num" to "1", "title" to "Invite gift",
                        "status" to if (invited.isEmpty()) "0" else "1"))
                )
            }
            "getFBShare" -> mapOf(
                "status" to "2", "shareExplain" to "Share the game to get a gift",
                "sharelink" to "https://game.eyou.example/share", "sharepic" to picture,
                "isend" to if (p["sendpack"].isNullOrEmpty()) "0" else "1"
            )
            "getFloatFBLink" -> mapOf(
                "status" to "1",
                "info" to mapOf("sharepic" to picture, "url" to "https://www.facebook.example/eyou")
            )
            "getPhoneCode" -> {
                val code = (1000..9999).random().toString()
                smsCodes[p["phone"].orEmpty()] = code
                println("SMS to +${p["area"]} ${p["phone"]}: code $code")
                mapOf("status" to "1", "token" to "sms-" + p["phone"])
            }
            "bindPhone" -> {
                val account = byUid(p["uid"])
                when {
                    account == null -> fail("201", "account not registered")
                    smsCodes[p["phone"]] != p["code"] -> fail("110", "wrong verification code")
                    else -> {
                        account.phone = p["phone"].orEmpty()
                        ok
                    }
                }
            }
            "checkBindPhone" -> if (byUid(p["uid"])?.phone.isNullOrEmpty()) ok else ok + ("code" to "109")
            "updatePwdByPhone" -> {
                val account = byUid(p["uid"])
                when {
                    account == null || account.phone != p["phone"] -> fail("111", "phone not bound")
                    smsCodes[p["phone"]] != p["code"] -> fail("110", "wrong verification code")
                    account.password != p["old_pwd"] -> fail("202", "wrong password")
                    else -> {
                        account.password = p["new_pwd"].orEmpty()
                        ok
                    }
                }
            }
            "touristBind" -> bind(p["Userid"], p["Username"], p["Password"])
            "eyouAccountBind" -> bind(payload["user_id"], payload["user_name"], payload["password"])
            "getFreePurchaseInfo" -> ok + ("data" to mapOf("bannerUrl" to picture) + set(path))
            "getGoogleOrder" -> {
                val orderId = "EY" + (nextOrder++)
                orders[orderId] = orderInfo
                ok + ("data" to mapOf("eyOrderId" to orderId, "sku" to orderInfo["sku"], "amount" to orderInfo["amount"]))
            }
            "getGoogleCallBack" -> if (orders.containsKey(orderInfo["ey_order_id"])) {
                confirmed.add(orderInfo["ey_order_id"])
                ok
            } else fail("104", "unknown order")
            "getCustomerToken" -> ok + ("token" to "im-" + p["userid"])
            // the uid's orders that no receipt check confirmed
            "getPayBackList" -> ok + ("list" to mapOf("limitTime" to set(path)["limitTime"], "data" to orders.filter {
                it.value["user_id"] == payload["user_id"] && it.key !in confirmed
            }.map {
                mapOf("eyOrderId" to it.key, "sku" to it.value["sku"], "productName" to it.value["product_name"],
                    "amount" to it.value["amount"])
            }))
            "getActiveInfo" -> mapOf("status" to "1") + set(path)
            "upGrade" -> mapOf("status" to "1", "code" to "100") + set(path)
            else -> null
        }
    }

    /** A tourist or a Google/Facebook user takes a user name and password of its own. */
    private fun bind(uid: String?, name: String?, password: String?): Map<String, Any?> {
        val account = byUid(uid) ?: return fail("201", "account not registered")
        if (name.isNullOrEmpty() || password.isNullOrEmpty()) return fail("101", "user name or password empty")
        if (byName(name) != null) return fail("401", "account already exists")
        account.username = name
        account.password = password
        return ok
    }

    private fun set(path: String) = settings[path].orEmpty()

    fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path.endsWith("/placeholder.png")) return send(exchange, 200, "image/png", PNG)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val fields = form(body.ifEmpty { exchange.requestURI.rawQuery.orEmpty() })
        val path = exchange.requestURI.path.substringAfterLast('/')
        val result = synchronized(this) { answer(path, fields) }
        println("${exchange.requestMethod} $path -> " + if (result == null) "404" else "status ${result["status"]}")
        val bytes = (if (result == null) "{}" else toJson(result)).toByteArray()
        send(exchange, if (result == null) 404 else 200, "application/json; charset=utf-8", bytes)
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** The one picture it hands out: a plain placeholder. */
private val PNG = StubServer::class.java.getResource("placeholder.png")!!.readBytes()

/**
 * Bad input makes AESEncode log through android.util.Log, whose native half exists only on Android;
 * a missing Android class is not caught.
 */
private fun decrypt(text: String): String = try {
    AESEncode().decrypt(text)
} catch (e: UnsatisfiedLinkError) {
    println("cannot decrypt: $text")
    ""
}

private fun form(text: String): Map<String, String> = text.split("&").filter { it.contains("=") }.associate {
    URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
}

private fun splice(text: String): Map<String, String> =
    text.split("&").filter { it.contains("=") }.associate { it.substringBefore("=") to it.substringAfter("=") }

private val jsonAdapter = Moshi.Builder().build().adapter<Map<String, Any?>>(
    Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
)

/** Reads the string fields of a JSON object (what the SDK puts in "payload"). */
private fun parseJson(text: String): Map<String, String> = try {
    jsonAdapter.fromJson(text).orEmpty().mapValues { it.value.toString() }
} catch (e: Exception) {
    emptyMap()
}

private fun toJson(value: Map<String, Any?>): String = jsonAdapter.toJson(value)

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8080
    val text = args.getOrNull(1)?.let { File(it).readText() }
        ?: StubServer::class.java.getResource("settings.json")!!.readText()
    @Suppress("UNCHECKED_CAST")
    val settings = jsonAdapter.fromJson(text) as Map<String, Map<String, Any?>>
    val loopback = InetAddress.getLoopbackAddress()
    val stub = StubServer(settings, "http://${loopback.hostAddress}:$port/placeholder.png")
    val server = HttpServer.create(InetSocketAddress(loopback, port), 0)
    server.createContext("/") { exchange -> stub.handle(exchange) }
    server.start()
    println("stand-in game server on port $port")
}
