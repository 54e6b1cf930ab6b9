package io.caldelia.Util;

/**
 * The API clients of package io.caldelia.Util.a under the name their callers use.
 */
public class ApiClient {
    public static class SoundCloudClient extends io.caldelia.Util.a.SoundCloudClient { }

    public static class SoundCloudWebClient extends io.caldelia.Util.a.SoundCloudWebClient { }
}
