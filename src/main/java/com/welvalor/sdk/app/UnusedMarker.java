/*
 * Empty package-private class that declares no fields, constructors or methods.
 */
package com.welvalor.sdk.app;

class UnusedMarker
{
}
