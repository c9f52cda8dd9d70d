// Stand-in: Play services: a service that a client asks for.
package com.google.android.gms.common.api;

public class Api {}
