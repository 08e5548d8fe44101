package com.quabelix.cocostar.resources;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131492867;

        private string() {
        }
    }
}
