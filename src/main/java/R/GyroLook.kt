package R

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.view.Display
import com.mw2.recomp.NativeBridge
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

// Gyro look: while active, GAME_ROTATION_VECTOR samples are read on a dedicated
// thread and turned into yaw/pitch deltas fed to nativeGyroDelta.
internal class GyroLook(context: Context) : SensorEventListener {
  private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
  @JvmField val gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
  private val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
  private val filter = TouchSample()
  private var gyroThread: HandlerThread? = null
  private var rotation = 0
  private var lastRotationTime = 0L
  private val gyroOutput = FloatArray(2)

  /**
   * These are written from other threads and read on the gyro thread.
   */
  @Volatile
  var sensitivity: Float = 1f

  @Volatile
  var axisMode: BoolPair = BoolPair.NONE

  fun setActive(active: Boolean) {
    // A repeated call with the current state does nothing.
    if (active == (gyroThread != null)) return
    // Without the sensor the class never activates.
    val sensor = gyroSensor ?: return
    if (!active) {
      sensorManager.unregisterListener(this)
      gyroThread?.quitSafely()
      gyroThread = null
      // Clearing this makes the first sample after reactivation a baseline only, with no delta.
      filter.active = false
    } else {
      val thread = HandlerThread("gyro-look", Process.THREAD_PRIORITY_DISPLAY)
      thread.start()
      gyroThread = thread
      // A 5000 µs period requests about 200 Hz. Callbacks run on the gyro thread.
      sensorManager.registerListener(this, sensor, 5_000, Handler(thread.looper))
    }
  }

  override fun onSensorChanged(event: SensorEvent) {
    val v = event.values
    if (v.size < 3) return
    if (event.timestamp - lastRotationTime > 500_000_000L || lastRotationTime == 0L) {
      rotation = display?.rotation ?: 0 // cached, refreshed at most every 0.5 s
      lastRotationTime = event.timestamp
    }
    val x = v[0]
    val y = v[1]
    val z = v[2]
    // When w is not supplied it is rebuilt from unit length. The clamp at 0 avoids NaN from
    // rounding.
    val w = if (v.size >= 4) v[3] else sqrt(max(0f, 1f - x * x - y * y - z * z))
    val timestamp = event.timestamp
    val screenRotation = rotation
    val norm = sqrt(x * x + y * y + z * z + w * w)
    // Near-zero quaternions cannot be normalised reliably.
    if (norm < 0.5f) return
    val nx = x / norm
    val ny = y / norm
    val nz = z / norm
    val nw = w / norm
    val prev = filter.box
    val px = prev[0]
    val py = prev[1]
    val pz = prev[2]
    val pw = prev[3]
    // Timestamps are in ns. A gap over 0.25 s is treated as a restart.
    val dt = (timestamp - filter.endTime) / 1e9f
    val hadPrevious = filter.active
    prev[0] = nx
    prev[1] = ny
    prev[2] = nz
    prev[3] = nw
    filter.endTime = timestamp
    filter.active = true
    if (!hadPrevious || dt <= 0f || dt > 0.25f) return // first sample or bad time step — no garbage delta

    // Rotation delta between the previous and the current sample (xyzw layout).
    var dz = nz * pw + (py * nx - pz * nw - px * ny)
    var dx = pz * ny + (pw * nx - px * nw - py * nz)
    var dy = px * nz + pw * ny - py * nw - pz * nx
    val dw = nz * pz + (ny * py + (nx * px + nw * pw))
    // Shortest-path hemisphere: consecutive samples must agree in sign of w.
    if (dw < 0f) {
      dz = -dz
      dx = -dx
      dy = -dy
    }
    // Screen-rotation axis mapping for pitch, then sign flip and scale to degrees.
    val pitchDelta = when (screenRotation) {
      1 -> dy
      2 -> -dx
      3 -> -dy
      else -> dx
    }
    // Small angle: the vector part is about sin(θ/2) times the axis, so ×2 gives radians. For
    // example, dz = 0.01 gives a yaw of about -1.15°.
    var yaw = dz * -2.0f * RAD_TO_DEG
    var pitch = pitchDelta * -2.0f * RAD_TO_DEG
    // No-teleport clamp: implausibly large jumps are dropped.
    val mag = Math.hypot(yaw.toDouble(), pitch.toDouble()).toFloat()
    // This means over 30° in a single sample.
    if (mag > 30f) return
    // Movements slower than 1 deg/s are scaled down proportionally to damp jitter.
    val rate = mag / dt
    if (rate < 1.0f) {
      val s = rate / 1.0f
      yaw *= s
      pitch *= s
    }
    if (abs(yaw) < 1e-6f && abs(pitch) < 1e-6f) return
    gyroOutput[0] = yaw
    gyroOutput[1] = pitch
    // The mode is read once so both axes use the same setting.
    val axis = axisMode
    NativeBridge.nativeGyroDelta(
      (if (axis.first) -gyroOutput[0] else gyroOutput[0]) * sensitivity,
      (if (axis.second) -gyroOutput[1] else gyroOutput[1]) * sensitivity,
      System.nanoTime(),
    )
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
  }

  private companion object {
    const val RAD_TO_DEG = (180.0 / PI).toFloat()
  }
}
