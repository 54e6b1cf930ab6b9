package io.caldelia.Util;

/**
 * The API clients of package io.caldelia.Util.api under the name their callers use.
 */
public class ApiClient {
    /**
     * Adds nothing; callers reach the parent's static methods through this name.
     */
    public static class SoundCloudClient extends io.caldelia.Util.api.SoundCloudClient { }

    public static class SoundCloudWebClient extends io.caldelia.Util.api.SoundCloudWebClient { }
}
