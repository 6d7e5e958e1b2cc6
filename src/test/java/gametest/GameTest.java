package gametest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsStandInProvider;
import com.gallador.aliencreeJJ.AlienCreepsActivity;
import com.gallador.cocoskit.OutplayActivity;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Launches the game as the device would: the contacts provider is there, the activity goes through
 * create, start and resume, and native callbacks land in Natives. Background tasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Natives.Outplay.class, Natives.GLView.class, Natives.Notifications.class, Natives.Web.class,
		Natives.S3.class, Natives.Billing.class, Natives.Connectivity.class, Natives.PlayGames.class, Natives.Share.class,
		Natives.AdId.class, Natives.Adjust.class, Natives.FbDialog.class, Natives.Facebook.class, Natives.Vungle.class,
		Natives.Greystripe.class })
public abstract class GameTest {
	protected ContactsStandInProvider contacts;
	protected ActivityController<AlienCreepsActivity> controller;
	protected AlienCreepsActivity activity;

	@Before
	public void setUpDevice() {
		Natives.calls.clear();
		Natives.handleURL = false;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		contacts = Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
	}

	protected AlienCreepsActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	protected AlienCreepsActivity launch(Intent intent) {
		controller = Robolectric.buildActivity(AlienCreepsActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Ends the process as far as the game's statics go, so that the next test launches afresh. */
	@After
	public void endProcess() throws Exception {
		Field started = OutplayActivity.class.getDeclaredField("hasStartedServices");
		started.setAccessible(true);
		started.set(null, false);
		services().clear();
	}

	/** The services that the game has registered, in order. */
	@SuppressWarnings("unchecked")
	public static List<Service> services() throws ReflectiveOperationException {
		Field services = ServicesManager.class.getDeclaredField("services");
		services.setAccessible(true);
		return (List<Service>) services.get(ServicesManager.getInstance());
	}

	/** Reads a field of the game's object that the game's code keeps to itself. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits until the GL thread has run everything queued so far. */
	public static void awaitGL() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("GL thread is stuck");
		}
	}
}
