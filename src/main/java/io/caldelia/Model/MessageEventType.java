/*
 * Kinds of event a MessageEvent can carry, such as playlist, player-control and search-result
 * refreshes.
 */
package io.caldelia.Model;

public enum MessageEventType {
    PlayerControlsRefresh,
    PlaylistRefresh,
    RelatedQueryDone,
    RelatedQueryStarted,
    RelatedTracksUpdate,
    UpdateMRectRefresh,
    GenreTracksRefresh,
    SearchResultsRefresh,
    FBConfigRefresh,
    MenuRefresh
}
