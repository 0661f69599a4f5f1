/*
 * Holds integer resource ids as public static fields. The drawable ids supply the dialog's close
 * icon and each PALETTE button image. The fields are not final, so they can be reassigned at run
 * time.
 */
package io.lorrerel.channel;

public final class LorreRelResources {
    private LorreRelResources() {
    }

    public static final class drawable {
        private drawable() {}
        public static int exit = 2131165356;
        public static int logo_apple = 2131165387;
        public static int logo_facebook = 2131165388;
        public static int logo_google = 2131165389;
        public static int logo_guest = 2131165390;
        public static int logo_line = 2131165391;
        public static int logo_naver = 2131165392;
        public static int logo_twitter = 2131165393;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689535;
        public static int lorrerel_channelbase_version = 2131689609;
    }
}
