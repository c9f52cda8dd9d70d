// Stand-in: Play services: an access scope that a client asks for.
package com.google.android.gms.common.api;

public class Scope {

    public Scope(String scopeUri) {}
}
