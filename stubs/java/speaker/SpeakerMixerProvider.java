// Stand-in for a sound card's mixer, which these machines lack: one mixer whose only line is a
// SPEAKER port with a BALANCE control (-1 left to 1 right) that prints each value it is set to.
// Registered through META-INF/services; on the class path for tries and tests only.
package speaker;

import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.spi.MixerProvider;

public class SpeakerMixerProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Speaker stand-in", "stubs", "A SPEAKER port with a BALANCE control", "1") {
	};
	static final SpeakerMixer MIXER = new SpeakerMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (INFO.equals(info))
			return MIXER;
		throw new IllegalArgumentException(String.valueOf(info));
	}

	// The mixer and its one port are the same object.
	static class SpeakerMixer implements Mixer, Port {
		private final FloatControl balance = new FloatControl(FloatControl.Type.BALANCE, -1f, 1f, 0.01f, -1, 0f, "") {
			public void setValue(float value) {
				super.setValue(value);
				System.out.println("Speaker balance: " + value);
			}
		};
		private boolean open = false;

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("No line " + info);
			return this;
		}

		public boolean isLineSupported(Line.Info info) {
			return Port.Info.SPEAKER.matches(info);
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[] { Port.Info.SPEAKER };
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
		}

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? 1 : 0;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return open ? new Line[] { this } : new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("No synchronization");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return Port.Info.SPEAKER;
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[] { balance };
		}

		public boolean isControlSupported(Control.Type type) {
			return FloatControl.Type.BALANCE.equals(type);
		}

		public Control getControl(Control.Type type) {
			if (!isControlSupported(type))
				throw new IllegalArgumentException("No control " + type);
			return balance;
		}

		/**
		 * This stub drops listeners, so none ever gets a LineEvent, unlike Java Sound lines, which
		 * call each listener's update when the line opens or closes.
		 */
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}
}
