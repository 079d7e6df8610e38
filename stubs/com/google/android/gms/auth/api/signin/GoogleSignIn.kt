// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin): not the real library.
// The client's sign-in intent opens the stand-in SignInHubActivity, which closes at once with a
// fixed account; the host's onActivityResult hands that result to getSignedInAccountFromIntent.
// The signed-in account is kept in memory until signOut.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    internal var signedInAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(activity)

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = signedInAccount

    /** A result without an account is a cancelled sign-in (status 12501). */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(SignInHubActivity.EXTRA_ID) ?: return Task(null, ApiException(12501))
        val account = GoogleSignInAccount(id, data.getStringExtra(SignInHubActivity.EXTRA_EMAIL))
        signedInAccount = account
        return Task(account, null)
    }
}

class GoogleSignInAccount(val id: String?, val email: String?)

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String): Builder = this

        fun requestEmail(): Builder = this

        fun build(): GoogleSignInOptions = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor(private val context: Context) {
    val signInIntent: Intent
        get() = Intent(context, SignInHubActivity::class.java)

    fun signOut() {
        GoogleSignIn.signedInAccount = null
    }
}

/** The stand-in sign-in screen: it closes at once with RESULT_OK and a fixed account. */
class SignInHubActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ID, "20000000001").putExtra(EXTRA_EMAIL, "player@stand-in.example"))
        finish()
    }

    companion object {
        const val EXTRA_ID = "id"
        const val EXTRA_EMAIL = "email"
    }
}
