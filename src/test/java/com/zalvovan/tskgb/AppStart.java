package com.zalvovan.tskgb;

import com.evrivel.unreal.GameActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppProcess;

/**
 * The start: Robolectric starts the app from its manifest (providers, then the launcher activity,
 * created and resumed), then each NAME JSON pair in the file named by -Dstart.args goes to
 * NBridge.onCallPlatformFunc as the game would send it. The game's native side prints each call it
 * receives; the return values are printed as "return NAME: value".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ActivityController<GameActivity> controller = AppProcess.start();
        String argsFile = System.getProperty("start.args", "");
        List<String> args = argsFile.isEmpty() ? List.of() : Files.readAllLines(Paths.get(argsFile));
        for (int i = 0; i + 1 < args.size(); i += 2) {
            String value = NBridge.getInstance().onCallPlatformFunc(args.get(i), args.get(i + 1));
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            System.out.println("return " + args.get(i) + ": " + value);
        }
        controller.pause().stop().destroy();
    }
}
