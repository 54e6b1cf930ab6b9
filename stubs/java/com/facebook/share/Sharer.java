// Stand-in for Facebook's sharer (com.facebook.share.Sharer) and its share result.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
