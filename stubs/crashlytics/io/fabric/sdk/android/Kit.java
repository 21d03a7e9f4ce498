// Stand-in for the Fabric kit base class, which no registry here serves: a plain stand-in.
package io.fabric.sdk.android;

/**
 * Declares none of the real Kit's abstract methods.
 */
public abstract class Kit {
}
