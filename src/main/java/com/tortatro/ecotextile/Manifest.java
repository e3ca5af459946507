package com.tortatro.ecotextile;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.tortatro.ecotextile.permission.C2D_MESSAGE";
    }
}
