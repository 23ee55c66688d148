/*
 * Runs controller.startProbing on its own thread, so whatever that call blocks on stays off the
 * caller's thread.
 */
package cn.com.broadlink.sdk;

final class ProbeThread extends Thread {
    final DeviceController controller;

    ProbeThread(DeviceController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void run() {
        super.run();
        controller.startProbing();
    }
}
