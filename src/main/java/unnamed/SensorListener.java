/*
 * Keeps the latest accelerometer, magnetic field and orientation readings in public arrays. After
 * each update it sends an empty message to the given Handler, with what codes 1, 2 and 3 in that
 * order, so the Handler's owner can read the fresh values. Each array stays null until its
 * sensor's first reading arrives. Accuracy changes are only turned into text labels.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

// Object for accelerometer and magnetic field probes to listen to
public final class SensorListener implements SensorEventListener {
    public float[] accelerometerValues = null;
    public float[] magneticValues = null;
    public float[] orientationValues = null;

    private Handler handler;

    public SensorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            String text = "Accelerometer Accuracy Changed: " + accuracyName(i);
        }

        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            String text = "Magnetic Field Accuracy Changed: " + accuracyName(i);
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // store the values and notify the handler
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are cloned because the framework may reuse SensorEvent objects and their
            // arrays after this callback returns.
            accelerometerValues = event.values.clone();
            handler.sendEmptyMessage(1);
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values.clone();
            handler.sendEmptyMessage(2);
        }

        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            orientationValues = event.values.clone();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Maps the SensorManager accuracy levels 0 to 3 (unreliable, low, medium, high) to names; any
     * other value gives "Unknown".
     */
    private static String accuracyName(int i) {
        String accuracy;
        switch (i) {
            case 0: {
                accuracy = "Unreliable";
                break;
            }
            case 1: {
                accuracy = "Low";
                break;
            }
            case 2: {
                accuracy = "Medium";
                break;
            }
            case 3: {
                accuracy = "High";
                break;
            }
            default: {
                accuracy = "Unknown";
            }
        }
        return accuracy;
    }

}
