package org.tornenor.finddifferences;

public final class R {
    private R() {}
    public static final class color {
        public static int ic_launcher_background=0x7f06008b;
        private color() {}
    }
    public static final class drawable {
        public static int _corona_splash_screen=0x7f080010;
        public static int corona_statusbar_icon_default=0x7f080101;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher=0x7f0f0000;
        public static int ic_launcher_foreground=0x7f0f0001;
        public static int ic_launcher_round=0x7f0f0002;
        private mipmap() {}
    }
    public static final class string {
        public static int app_name=0x7f120053;
        public static int corona_app_gsm_id=0x7f12007f;
        public static int gcm_defaultSenderId=0x7f12009a;
        public static int google_api_key=0x7f12009b;
        public static int google_app_id=0x7f12009c;
        public static int google_crash_reporting_api_key=0x7f12009d;
        public static int google_storage_bucket=0x7f12009e;
        public static int project_id=0x7f12011e;
        private string() {}
    }
    public static final class xml {
        public static int network_security_config=0x7f150005;
        private xml() {}
    }
}
