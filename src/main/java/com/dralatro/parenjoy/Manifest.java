package com.dralatro.parenjoy;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name string for C2D_MESSAGE, scoped to the com.dralatro.parenjoy package prefix.
         */
        public static final String C2D_MESSAGE = "com.dralatro.parenjoy.permission.C2D_MESSAGE";
    }
}
