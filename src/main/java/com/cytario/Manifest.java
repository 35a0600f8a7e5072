/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package com.cytario;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.cytario.permission.C2D_MESSAGE";
    }
}
