// Stand-in for the Facebook SDK's share result type (com.facebook.share): not the real library.
package com.facebook.share

class Sharer {
    class Result(val postId: String?)
}
