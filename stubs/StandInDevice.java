/*
 * Stand-in device for MicroEmulator (not part of the game): a 240 x 320 phone with a vibrator.
 * The emulator's resizable device gives the screen, and vibrate(int) prints the duration and
 * answers true, where the emulator's stock device has no vibrator.
 */
import org.microemu.EmulatorContext;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;

public class StandInDevice extends J2SEDevice {

	public void init(EmulatorContext context) {
		super.init(context, DeviceImpl.RESIZABLE_LOCATION);
		((DeviceDisplayImpl) getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
	}

	public boolean vibrate(int duration) {
		System.out.println("vibrate " + duration + " ms");
		return true;
	}
}
