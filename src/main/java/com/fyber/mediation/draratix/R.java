package com.fyber.mediation.draratix;

public final class R {
}
