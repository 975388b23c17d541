/*
 * Standalone entry point that opens a KissyListener and makes it visible.
 */
package org.miridor.is.backend.kissy;

public class KissyGuiConfig {

    public static void main(String[] args) throws Exception {
	    KissyListener kl = new KissyListener();
	    kl.setVisible(true);
    }
}
