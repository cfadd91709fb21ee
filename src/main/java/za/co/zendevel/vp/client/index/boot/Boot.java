/*
 * Program entry point that passes command-line arguments unchanged to Launcher.launch.
 */
package za.co.zendevel.vp.client.index.boot;

public class Boot {

	/**
	 * Private constructor stops instantiation, since only the static main is used.
	 */
	private Boot() {
	}

	public static void main(String[] args) {
		Launcher.launch(args);
	}
}
