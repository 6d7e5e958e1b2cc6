/*
 * Runs S3InterfaceService through the AWS client against an S3Proxy server on a loopback port. The
 * server is backed by an in-memory jclouds store holding one "game" container and checks V2 or V4
 * signatures against ACCESS and SECRET. Each test points a bucket's client at that endpoint,
 * issues numbered requests and reads the report callback the service makes on the GL thread, whose
 * arguments start with the request number and a status. The first test round-trips an object
 * through put, get, metadata and download to file; the second covers a wrong secret, unknown
 * buckets, bad credentials, a failing stream and clock drift.
 */
package com.gallador.cocoskit.services.aws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.amazonaws.AmazonClientException;

import gametest.GameTest;
import gametest.Natives;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** S3 through the real AWS client, against a local S3 server that checks the request signatures. */
public class S3InterfaceServiceTest extends GameTest {
	static final String ACCESS = "ASIA0123456789ABCDEF", SECRET = "wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY";
	S3Proxy server;
	String endpoint;
	S3InterfaceService s3;

	@Before
	public void startServer() throws Exception {
		// "game" is the only container the store has, so requests for "nobody" later find no
		// bucket.
		BlobStoreContext store = ContextBuilder.newBuilder("transient").credentials(ACCESS, SECRET).build(BlobStoreContext.class);
		store.getBlobStore().createContainerInLocation(null, "game");
		// Port 0 lets the system pick a free port; the real one is read back once the server has
		// started.
		server = S3Proxy.builder().blobStore(store.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS, SECRET).ignoreUnknownHeaders(true).build();
		server.start();
		// The loop polls the server state until it reads STARTED, so no request is made before the
		// server accepts connections.
		while (!"STARTED".equals(server.getState())) {
			Thread.sleep(10);
		}
		endpoint = "http://127.0.0.1:" + server.getPort();
		// The service instance is taken after launch, with the server already up.
		launch();
		s3 = S3InterfaceService.getInstance();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Drains UI work, then waits for the GL thread so the report posted there has run. It asserts
	 * the report came on GLThread and returns the latest call with that name.
	 */
	static Natives.Call result(String name) throws InterruptedException {
		idle();
		awaitGL();
		Natives.Call call = Natives.last(name);
		assertEquals("GLThread", call.thread);
		return call;
	}

	@Test
	public void putsAndGetsObjectsWithDecryptedUserCredentials() throws Exception {
		String cdkey = "0123456789abcdef0123456789abcdef";
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The secret is AES-CBC encrypted with the 32-character cdkey as a 256-bit key and the
		// first 16 characters of the access key as the IV, then Base64 encoded.
		// setCredentialsForOPUser has to undo this to sign requests the server accepts.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cdkey.getBytes(), "AES"), new IvParameterSpec(ACCESS.substring(0, 16).getBytes()));
		String encrypted = Base64.encodeToString(cipher.doFinal(SECRET.getBytes()), Base64.DEFAULT);
		s3.setCredentialsForOPUser("game", ACCESS, encrypted, "session-token", cdkey);
		// setEndpoint sends this bucket's client to the local server.
		s3.getClientForBucket("game").setEndpoint(endpoint);

		// The payload is 19 characters repeated 1200 times, 22,800 bytes.
		byte[] save = "level=7;coins=1200;".repeat(1200).getBytes(StandardCharsets.UTF_8);
		long before = System.currentTimeMillis();
		s3.putObject(1, "game", "saves/slot1", save, "text/plain");
		Natives.Call put = result("reportPutObjectResult");
		// Put reports request 1, status 0, last-modified in seconds (within a minute of before /
		// 1000), a 32-character ETag and the byte count.
		assertEquals(List.of(1, 0), put.args.subList(0, 2));
		assertTrue(Math.abs((Long) put.arg(2) - before / 1000) < 60);
		String etag = (String) put.arg(3);
		assertEquals(32, etag.length());
		assertEquals((long) save.length, put.arg(4));

		// Get reports the bytes, content type, modified seconds and the same ETag as the put.
		s3.getObject(2, "game", "saves/slot1", null);
		Natives.Call get = result("reportGetObjectResult");
		assertEquals(List.of(2, 0), get.args.subList(0, 2));
		assertArrayEquals(save, (byte[]) get.arg(2));
		assertEquals("text/plain", get.arg(3));
		assertTrue(Math.abs((Long) get.arg(4) - before / 1000) < 60);
		assertEquals(etag, get.arg(5));

		s3.getObjectMetadata(3, "game", "saves/slot1");
		assertEquals(List.of(3, 0, get.arg(4), etag, (long) save.length), result("reportGetObjectMetadataResult").args);

		// Neither "downloads" nor "new" exists yet, so the download has to create the directories
		// before writing the file.
		File file = new File(activity.getCacheDir(), "downloads/new/slot1.sav");
		s3.getObjectToFile(4, "game", "saves/slot1", file.getPath());
		assertEquals(List.of(4, 0, get.arg(4), etag, (long) save.length), result("reportGetObjectToFileResult").args);
		assertArrayEquals(save, Files.readAllBytes(file.toPath()));
		long progress = 0;
		// The client reports progress from its own thread, so it may still be on its way.
		for (int tries = 0; progress < save.length && tries < 100; tries++) {
			Thread.sleep(tries == 0 ? 0 : 50);
			awaitGL();
			// The sum is rebuilt from scratch on each try because it runs over all recorded
			// progress calls. After 100 tries (about five seconds) the loop stops and the
			// assertion reports the shortfall.
			progress = 0;
			for (Natives.Call call : Natives.named("reportGetObjectToFileProgress")) {
				progress += (Long) call.arg(1);
			}
		}
		assertEquals(save.length, progress);

		// A missing key reports status 0 with an empty byte array, not an error status.
		s3.getObject(5, "game", "saves/missing", null);
		Natives.Call missing = result("reportGetObjectResult");
		assertEquals(List.of(5, 0), missing.args.subList(0, 2));
		assertEquals(0, ((byte[]) missing.arg(2)).length);
	}

	@Test
	public void reportsErrorsForBadOrMissingCredentialsAndAppliesDrift() throws Exception {
		// The server rejects signatures made with the wrong secret, so get and metadata report
		// 403.
		s3.setPublicCredentialsForBucket("game", ACCESS, "not-the-secret");
		s3.getClientForBucket("game").setEndpoint(endpoint);
		s3.getObject(1, "game", "saves/slot1", null);
		assertEquals(403, result("reportGetObjectResult").arg(1));
		s3.getObjectMetadata(2, "game", "saves/slot1");
		assertEquals(403, result("reportGetObjectMetadataResult").arg(1));

		// With no client for "nobody", put reports status 1, get 404, and file and metadata 403,
		// each with zero or empty fields.
		s3.putObject(3, "nobody", "k", new byte[] { 1 }, "application/octet-stream");
		assertEquals(List.of(3, 1, 0L, "", 1L), result("reportPutObjectResult").args);
		s3.getObject(4, "nobody", "k", null);
		assertEquals(404, result("reportGetObjectResult").arg(1));
		s3.getObjectToFile(5, "nobody", "k", new File(activity.getCacheDir(), "k").getPath());
		assertEquals(List.of(5, 403, 0L, "", 0L), result("reportGetObjectToFileResult").args);
		s3.getObjectMetadata(6, "nobody", "k");
		assertEquals(List.of(6, 403, 0L, "", 0L), result("reportGetObjectMetadataResult").args);

		// These credentials do not decrypt into a usable client, so none is made for "op".
		s3.setCredentialsForOPUser("op", ACCESS, "AAAA", "token", "not-a-key-length");
		assertNull(s3.getClientForBucket("op"));
		InputStream broken = new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		};
		// GetObjectTask is an inner class, hence s3.new. readAllBytes turns the stream's
		// IOException into AmazonClientException.
		assertThrows(AmazonClientException.class, () -> s3.new GetObjectTask(7).readAllBytes(broken));

		// Drift set after "game" already has a client still reaches it, and it also reaches the
		// client made later for "later": both report a time offset of -120.
		s3.setClientDriftFromRealTime(-120);
		s3.setUserCredentialsForBucket("later", ACCESS, SECRET, "token");
		assertEquals(-120, s3.getClientForBucket("game").getTimeOffset());
		assertEquals(-120, s3.getClientForBucket("later").getTimeOffset());
	}
}
