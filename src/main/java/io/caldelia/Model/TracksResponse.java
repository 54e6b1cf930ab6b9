/*
 * Page of tracks plus a next-page link, taken from next_href or else from _links.next.href.
 */
package io.caldelia.Model;

import io.caldelia.Util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class TracksResponse extends BaseModel {
   public List<Track> collection = new ArrayList<>();
   public String next_href;

   public Links _links;


   public String getNextUrl() {

       return next_href != null ? next_href : _links != null && _links.next != null && _links.next.href != null ? _links.next.href : null;
   }

   public void filterOutBlockedSongs() {

       if (collection != null) {
           // Replaces collection with the list AppSettings returns after filtering blocked tracks;
           // a null collection is left null.
           collection = AppSettings.getInstance().filterBlockedTracks(collection);
       }
   }

}
