// Stand-in for Google Play services' vision Detector (com.google.android.gms.vision), which is not
// served on Maven Central: a detector finds items in the frames its camera source hands it and
// passes them to its processor.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Shuts the detector down; its processor is released. */
    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    /** Finds the items in one frame, keyed by their order in it. */
    protected abstract SparseArray<T> detect(Bitmap frame);

    void receiveFrame(Bitmap frame) {
        SparseArray<T> items = detect(frame);
        if (processor != null) {
            processor.receiveDetections(new Detections<T>(items));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
