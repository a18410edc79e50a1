package meltavex.utils.sdk.unity.sdkutilactionandroid.jar;

public final class R {
    public static final class style {
        public static final int ActivityTranslucent = 0x7f0b0000;
        private style() {}
    }

    public static final class xml {
        public static final int util_code_provider_paths = 0x7f0d0004;
        private xml() {}
    }

    private R() {}
}
