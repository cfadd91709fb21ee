package za.co.zendevel.vp.client.index.boot;

import unnamed.Launcher;

public class Boot {

	private Boot() {
	}

	public static void main(String[] args) {
		Launcher.launch(args);
	}
}
