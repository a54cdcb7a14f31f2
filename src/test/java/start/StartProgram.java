package start;

import android.app.Application;

import com.gartevik.glisergo.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.StubServer;

/**
 * The program's start (README): the server stand-in on localhost, then AppController and Login
 * under Robolectric, the host. Prints what the screen shows and saves a PNG of it. Not part of
 * the test run: `mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Screens.startServer(app);
        try {
            ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
            ShadowLooper.idleMainLooper();
            Login login = controller.get();
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Server stand-in: http://127.0.0.1:" + server.getPort());
            System.out.println("Screen: " + login.getClass().getName());
            System.out.print(Screens.describe(login.getWindow().getDecorView()));
            File png = Screens.savePng(login, new File("target/start/login.png"));
            System.out.println("Saved " + png.getPath());
        } finally {
            server.stop();
        }
    }
}
