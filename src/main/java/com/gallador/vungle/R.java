package com.gallador.vungle;

public final class R { 
    public static final class style {
        public static final int AppTheme=0x7f05001d;
        public static final int AppBaseTheme=0x7f05001c;
    }
	public static final class drawable { 
        public static final int ic_launcher=0x7f020045;
    }
	public static final class string { 
        public static final int app_name=0x7f070032;
    }
}
