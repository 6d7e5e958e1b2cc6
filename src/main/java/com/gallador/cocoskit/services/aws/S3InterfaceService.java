/*
 * Connects native code to Amazon S3 through the AWS Android SDK. Callers first register a client
 * for a bucket, then issue requests tagged with a requestId. Each request is built on the caller's
 * thread, started as an AsyncTask from the UI thread, and run against S3 on a background thread.
 * onPostExecute then passes the outcome to a native report method on the GL thread. All tasks
 * share the bucket-to-client table and the clock offset; a request for a bucket with no registered
 * client reports a nonzero error code without contacting S3.
 */
package com.gallador.cocoskit.services.aws;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.gallador.ogk.ThreadHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Lets lint accept executeOnExecutor, which each request method calls only behind a runtime
 * SDK_INT check.
 */
@SuppressLint("NewApi") 
public class S3InterfaceService extends com.gallador.ogk.Service
{
	/**
	 * Passed to setTimeOffset on every client, both the existing ones and those created later by
	 * setCredentialsForBucket, so request signing follows the corrected clock.
	 */
	int clientDriftFromRealTime;
	/**
	 * Hashtable methods are synchronized, so background tasks can look up clients while callers
	 * register new ones.
	 */
	Hashtable<String, AmazonS3Client> mapBucketToClients;
	
	final String LOG_TAG = "S3InterfaceService";
	/**
	 * These are the errorCode values handed to the native report methods; ERROR_NONE matches the
	 * default in S3GetResult.
	 */
	final int ERROR_NONE = 0;
	final int ERROR_UNKNOWN = 1;
	final int ERROR_INVALIDAUTH = 404;
	final int ERROR_FILENOTFOUND = 403;
	final int ERROR_FILENOTMODIFIED = 401;

	/**
	 * Set by the constructor, so it holds the most recently built service and stays null until one
	 * exists.
	 */
	static S3InterfaceService instance;
	public static S3InterfaceService getInstance() {
		return instance;
	}
	
	public S3InterfaceService()
	{
		mapBucketToClients = new Hashtable<String, AmazonS3Client>();
		instance = this;
	}
	
	/**
	 * The first three failure types are logged, the rest only print a stack trace; every failure
	 * leaves rv null.
	 */
	byte[] decryptAesCbc(byte[] encrypted, byte[] theKey, byte[] theIv)
	{
		//	Decrypt with the AES cipher in CBC mode; returns null on failure.
		byte[] rv = null;
		IvParameterSpec ivSpec = new IvParameterSpec(theIv);
		SecretKeySpec cdkeyspec = new SecretKeySpec(theKey, "AES");
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, cdkeyspec, ivSpec);
			rv = cipher.doFinal(encrypted);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			android.util.Log.e(LOG_TAG, "decrypt, NoSuchAlgorithmException" + nsae.toString()); 
		}
		catch (NoSuchPaddingException nspe)
		{
			android.util.Log.e(LOG_TAG, "decrypt, NoSuchPaddingException" + nspe.toString()); 
		}
		catch (InvalidKeyException ihke)
		{
			android.util.Log.e(LOG_TAG, "decrypt, InvalidKeyException" + ihke.toString()); 
		}
		catch (InvalidAlgorithmParameterException e)
		{
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
		return rv;
	}
	
	/**
	 * Returns null when no credentials were registered for the bucket; every task checks for this
	 * before calling S3.
	 */
	AmazonS3Client getClientForBucket(String bucket)
	{
		return mapBucketToClients.get(bucket);
	}
	
	// Request to return the object given by key in a bucket.
	public void getObject(final int requestId, String bucket, String key, final String path)
	{
		final GetObjectRequest request = new GetObjectRequest(bucket, key);
		final GetObjectTask task = new GetObjectTask(requestId); 

		// The task is started from the UI thread. Before Honeycomb, execute already ran tasks in
		// parallel; from Honeycomb on it runs them one at a time, so the thread pool executor lets
		// several requests overlap.
		ThreadHelper.callOnUIThread(new Runnable()
		{
			public void run()
			{
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					task.execute(request);
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
				}
			}
		});		
	}
	
	// Request to header metadata of an object given by key in a bucket.
	public void getObjectMetadata(final int requestId, String bucket, String key)
	{
		final GetObjectMetadataRequest request = new GetObjectMetadataRequest(bucket, key);
		final GetObjectMetadataTask task = new GetObjectMetadataTask(requestId); 

		ThreadHelper.callOnUIThread(new Runnable()
		{
			public void run()
			{
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					task.execute(request);
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
				}
			}
		});		
	}

	// Request to return the object given by key in a bucket.  the object is written to path
	public void getObjectToFile(final int requestId, String bucket, String key, final String path)
	{
		final GetObjectRequest request = new GetObjectRequest(bucket, key);
		// Progress events arrive on the transfer thread, so each event's byte count is handed to
		// the GL thread and reported on its own, keyed by the same requestId.
		request.setGeneralProgressListener(new ProgressListener()
		{
			@Override
			public void progressChanged(ProgressEvent progressEvent)
			{
				final long bytes = progressEvent.getBytesTransferred();
				ThreadHelper.callOnGLThread(new Runnable()
				{
					public void run()
					{
						S3InterfaceService.this.reportGetObjectToFileProgress(requestId, bytes);
					}
				});
			}    		
		}
		);
		final GetObjectToFileTask task = new GetObjectToFileTask(requestId, path); 

		ThreadHelper.callOnUIThread(new Runnable()
		{
			public void run()
			{
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					task.execute(request);
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
				}
			}
		});		
	}
	
	public void putObject(final int requestId, String bucket, String key, final byte[ ]data, String mimeType)
	{
		ObjectMetadata om = new ObjectMetadata();
		om.setContentType(mimeType);
		// The length comes from the array, so the request carries it up front, and PutObjectTask
		// reads it back as sizeBytes.
		om.setContentLength(data.length);
		
		final ByteArrayInputStream bin = new ByteArrayInputStream(data);
		final PutObjectRequest request = new PutObjectRequest(bucket, key, bin, om);
		final PutObjectTask task = new PutObjectTask(requestId); 

		ThreadHelper.callOnUIThread(new Runnable()
		{
			public void run()
			{
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					task.execute(request);
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
				}
			}
		});		
	}
	
	/**
	 * Records the start time and size in doInBackground so onPostExecute can report them after the
	 * upload finishes.
	 */
	class PutObjectTask extends AsyncTask<PutObjectRequest, Void, PutObjectResult>
	{
		PutObjectTask(int _requestId)
		{
			requestId = _requestId;
		}
		
		int requestId;
		long sizeBytes = 0;
		long started = 0;
		
		@Override
		protected PutObjectResult doInBackground(PutObjectRequest... params)
		{
			PutObjectResult rv = null;
			try
			{
				started = new Date().getTime();
				PutObjectRequest request = params[0];
				sizeBytes = request.getMetadata().getContentLength();
				
				AmazonS3Client client = getClientForBucket(request.getBucketName());
				if (client != null)
				{
					// Any exception, including a failed upload, leaves rv null, which
					// onPostExecute turns into ERROR_UNKNOWN with an empty etag.
					rv = client.putObject(request);
				}
			}
			catch(Exception ex)
			{
				android.util.Log.e(LOG_TAG, "PutObjectTask", ex);
			}
			
			return rv;
		}
		
		
		@Override
	    protected void onPostExecute(PutObjectResult result)
		{
			final int errorCode = (result != null) ? ERROR_NONE : ERROR_UNKNOWN;
			final String etag = (result != null) ? result.getETag() : "";
			// Reports the local clock reading taken when the upload started, not a time from the
			// server, in seconds like the other reports.
			final long modified = (result != null) ? started/1000 : 0;
			ThreadHelper.callOnGLThread(new Runnable()
			{
				public void run()
				{
					reportPutObjectResult(requestId, errorCode, modified, etag, sizeBytes);
				}
			});
	    }		
	}
	
	// holds the result of the get object tasks
	class S3GetResult
	{
		public int errorCode = 0;
		public byte[] data = new byte[0];
		public String contentType = null;
		public long modified = 0;
		public String etag = null;
	}
	
	// task for making read s3 requests to return an objects content
	class GetObjectTask extends AsyncTask<GetObjectRequest, Void, S3GetResult>
	{
		public GetObjectTask(int _requestId)
		{
			requestId = _requestId;
		}
		int requestId;
		
		@Override
		protected S3GetResult doInBackground(GetObjectRequest... params)
		{
			S3GetResult rv = new S3GetResult();
			try
			{
				GetObjectRequest request = params[0];
				AmazonS3Client client = getClientForBucket(request.getBucketName());
				if (client == null)
				{
					rv.errorCode = ERROR_INVALIDAUTH;
				} else {
					S3Object result = client.getObject(request);
					rv.data = readAllBytes(result.getObjectContent());
					rv.contentType = result.getObjectMetadata().getContentType();
					// Integer division truncates the millisecond timestamp to seconds, the unit
					// every report uses.
					rv.modified = result.getObjectMetadata().getLastModified().getTime()/1000;
					rv.etag = result.getObjectMetadata().getETag();
				}
			}
			catch(AmazonS3Exception asex)
			{
				if (asex.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
				{
					rv.errorCode = ERROR_FILENOTFOUND;
				}
				else
				{
					rv.errorCode = ERROR_NONE;
				}
				// a 403 is an expected outcome and is not logged
				if (rv.errorCode != ERROR_FILENOTFOUND)
				{
					android.util.Log.e(LOG_TAG, "GetObjectTask", asex);
				}
			}
			catch(AmazonClientException ace)
			{
				rv.errorCode = ERROR_UNKNOWN;
				android.util.Log.e(LOG_TAG, "GetObjectTask", ace);
			}
			
			return rv;
		}
		
		
		@Override
	    protected void onPostExecute(final S3GetResult result)
		{
			ThreadHelper.callOnGLThread(new Runnable()
			{
				public void run()
				{
					reportGetObjectResult(requestId, result.errorCode, result.data, result.contentType, result.modified, result.etag);
				}
			});
	    }
		
		public byte[] readAllBytes(InputStream inputStream)
		{	
			ByteArrayOutputStream writer = new ByteArrayOutputStream();
			try
			{
				// Copies in 8 KB chunks until read() returns -1. A read error fails the request
				// rather than returning the bytes collected so far.
				byte[] buffer = new byte[8192];
		        while (true)
		        {
		            int bytesRead = inputStream.read(buffer, 0, buffer.length);
		            if( bytesRead == -1)
		                break;
		            writer.write(buffer, 0, bytesRead);
		        }
		        writer.flush();
			}
			catch(Exception ex)
			{
				android.util.Log.e(LOG_TAG, "readAllBytes", ex);
				throw new AmazonClientException("Reading the object failed", ex);
			}
			
			return writer.toByteArray();
		}
	}
	
	// task for making read s3 requests that write an objects content to a file
	class GetObjectToFileTask extends AsyncTask<GetObjectRequest, Void, ObjectMetadata>
	{
		public GetObjectToFileTask(int _requestId, String _path)
		{
			requestId = _requestId;
			path = _path;
		}
		int requestId;
		String path;
		
		@Override
		protected ObjectMetadata doInBackground(GetObjectRequest... params)
		{
			ObjectMetadata rv = null;
			try
			{
				GetObjectRequest request = params[0];
				AmazonS3Client client = getClientForBucket(request.getBucketName());
				if (client == null)
				{
					rv = null;
				} else {
					// Parent directories are created before the download so the SDK can write the
					// object into the file at path; a path with no parent makes getParentFile
					// return null, and that exception is caught below.
					File aFile = new File(path);
					aFile.getParentFile().mkdirs();
					aFile.createNewFile();
					
					rv = client.getObject(request, aFile);				
				}
			}
			catch(Exception ex)
			{
				android.util.Log.e(LOG_TAG, "GetObjectTask", ex);
			}
			
			return rv;
		}
		
		
		@Override
	    protected void onPostExecute(ObjectMetadata result)
		{
			// On success, the size and timestamp come from the object's metadata rather than from
			// the written file.
			final int errorCode = (result != null) ? ERROR_NONE : ERROR_FILENOTFOUND;
			final long modified = (result != null) ? result.getLastModified().getTime()/1000 : 0;
			final String etag = (result != null) ? result.getETag() : "";
			final long sizeBytes = 	(result != null) ? result.getContentLength() : 0;
			ThreadHelper.callOnGLThread(new Runnable()
			{
				public void run()
				{
					reportGetObjectToFileResult(requestId, errorCode, modified, etag, sizeBytes);
				}
			});
	    }
		
	}
	
	/**
	 * Fetches only the object's metadata, not its body, and reports its modified time, etag and
	 * content length.
	 */
	class GetObjectMetadataTask extends AsyncTask<GetObjectMetadataRequest, Void, ObjectMetadata>
	{
		int requestId;
		
		public GetObjectMetadataTask(int _requestId)
		{
			requestId = _requestId;
		}
		
		@Override
		protected ObjectMetadata doInBackground(GetObjectMetadataRequest... params)
		{
			ObjectMetadata rv = null;
			try
			{
				GetObjectMetadataRequest request = params[0];
				AmazonS3Client client = getClientForBucket(request.getBucketName());
				if (client != null)
				{
					rv = client.getObjectMetadata(request);
				}
			}
			catch(Exception ex)
			{
				android.util.Log.e(LOG_TAG, "GetObjectMetadataTask", ex);
			}
			
			return rv;
		}
		
		@Override
	    protected void onPostExecute(final ObjectMetadata result)
		{
			// Any failure is reported as ERROR_FILENOTFOUND, including a missing client or a
			// network error, with zero time and size and an empty etag.
			final int errorCode = (result != null) ? ERROR_NONE : ERROR_FILENOTFOUND;
			final long modified = (result != null) ? result.getLastModified().getTime()/1000 : 0;
			final String etag = (result != null) ? result.getETag() : "";
			final long sizeBytes = 	(result != null) ? result.getContentLength() : 0;
			
			ThreadHelper.callOnGLThread(new Runnable()
			{
				public void run()
				{
					reportGetObjectMetadataResult(requestId, errorCode, modified, etag, sizeBytes);
				}
			});
	    }
	}
	
	/**
	 * Implemented in native code and called only from Runnables posted to the GL thread. Times are
	 * in whole seconds, and failures pass zeros and empty etags.
	 */
	public native void reportPutObjectResult(int requestId, int errorCode, long modified, String etag, long sizeBytes);
	public native void reportGetObjectToFileProgress(int requestId, long bytes);
	public native void reportGetObjectToFileResult(int requestId, int errorCode, long modified, String etag, long sizeBytes);
	public native void reportGetObjectResult(int requestId, int errorCode, byte[] data, String mimeType, long modified, String etag);
	public native void reportGetObjectMetadataResult(int requestId, int errorCode, long modified, String etag, long sizeBytes);
	
	/**
	 * Stores the drift first so that clients created later pick it up, then pushes it to every
	 * client already registered.
	 */
	void setClientDriftFromRealTime(int _clientDriftFromRealTime)
	{
		clientDriftFromRealTime = _clientDriftFromRealTime;

		for(AmazonS3Client client: mapBucketToClients.values())
		{
			client.setTimeOffset(clientDriftFromRealTime);
		}
		android.util.Log.d(LOG_TAG, String.format("Adjusting time drift to %d", clientDriftFromRealTime));		
	}
	
	/**
	 * Replaces any earlier client for the bucket. A task that already fetched the old client in
	 * doInBackground keeps using it until it finishes.
	 */
	void setCredentialsForBucket(String bucket, AWSCredentials credentials)
	{
		AmazonS3Client client = new AmazonS3Client(credentials);
		client.setTimeOffset(clientDriftFromRealTime);
		mapBucketToClients.put(bucket, client);
	}
	
	public void setCredentialsForOPUser(String bucket, String accessKey, String secretKey, String sessionToken, String cdkey)
	{
		// The secret key arrives base64-encoded ciphertext; only the decrypted text is used as the
		// credential.
		byte[] encryptedContent = android.util.Base64.decode(secretKey, android.util.Base64.DEFAULT);
		byte[] keyBytes = accessKey.getBytes();
		// The IV is the first 16 bytes of the access key's default-charset encoding, so an access
		// key shorter than 16 bytes makes this copy throw.
		byte[] ivBytes = new byte[16];
		for(int i = 0; i < ivBytes.length; ++i)
		{
			ivBytes[i] = keyBytes[i];
		}
		// The cdkey bytes are the AES key, so their length picks AES-128, 192 or 256; other
		// lengths fail with InvalidKeyException and the helper returns null, which sets no
		// credentials.
		byte[] rawsk = decryptAesCbc(encryptedContent, cdkey.getBytes(), ivBytes);
		if (rawsk == null)
		{
			android.util.Log.e(LOG_TAG, "setCredentialsForOPUser, the secret key could not be decrypted");
			return;
		}
		// The decrypted bytes are turned into a String with the platform default charset and
		// registered as session credentials alongside the token.
		String decryptedKey = new String(rawsk);
		setUserCredentialsForBucket(bucket, accessKey, decryptedKey, sessionToken);
	}
	
	/**
	 * Registers long-term key credentials with no session token; setUserCredentialsForBucket uses
	 * session credentials that also carry a token.
	 */
	public void setPublicCredentialsForBucket(String bucket, String accessKey, String secretKey)
	{
		AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
		setCredentialsForBucket(bucket, credentials);		
	}
	
	public void setUserCredentialsForBucket(String bucket, String accessKey, String secretKey, String sessionToken)
	{
		AWSCredentials credentials = new BasicSessionCredentials(accessKey, secretKey, sessionToken);
		setCredentialsForBucket(bucket, credentials);		
	}

}
