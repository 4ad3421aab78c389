package com.welsavia.jewelmatchgames.jewelgames.resources;

public final class R {
    private R() {
    }
}
