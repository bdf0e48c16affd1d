package com.melnevo.ide.commons.client.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.client.Uris;
import com.melnevo.ide.commons.client.exceptions.ApiExceptionBase;
import com.melnevo.ide.commons.client.exceptions.InvalidCredentialsException;
import com.melnevo.ide.commons.client.exceptions.MelnevoUnreachableException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ServerErrorException;
import com.melnevo.ide.commons.client.exceptions.UnsupportedApiVersionException;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.impl.SslCertificateWarningNotification;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.servers.AuthenticationInfo;
import com.melnevo.ide.commons.util.MelnevoVersion;
import com.melnevo.ide.commons.util.MelnevoVersionRange;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.function.Function;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Base class of the clients for the REST API of a Melnevo server. It runs the requests and turns failed responses into
 * exceptions.
 */
public abstract class MelnevoIdeServiceClientBase implements IIdeServiceClient {

	private static final Logger LOGGER = LogManager.getLogger();

	/** Answers may carry more properties than the DTOs know. */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** The URL of the Melnevo server. */
	protected final String serverUrl;

	protected final AuthenticationInfo authenticationInfo;

	/** The user agents sent with each request, joined by spaces. */
	protected final ImmutableList<String> userAgents;

	/** The API versions the server supports. */
	protected final MelnevoVersionRange serverSupportedApiVersions;

	protected final INotificationService notificationService;

	/** Runs this client's requests. Built once, so they share one HTTP client and its connections. */
	private final Retrofit retrofit;

	/**
	 * @throws NetworkExceptionBase if the server does not support the {@link #getUsedApiVersion() API version} of
	 *                              this client.
	 */
	protected MelnevoIdeServiceClientBase(String serverUrl, AuthenticationInfo authenticationInfo,
			ImmutableList<String> userAgents, MelnevoVersionRange serverSupportedApiVersions,
			INotificationService notificationService) throws NetworkExceptionBase {
		this.serverUrl = serverUrl;
		this.authenticationInfo = authenticationInfo;
		this.userAgents = userAgents;
		this.serverSupportedApiVersions = serverSupportedApiVersions;
		this.notificationService = notificationService;
		if (!serverSupportedApiVersions.contains(getUsedApiVersion())) {
			throw new UnsupportedApiVersionException(URI.create(serverUrl), getUsedApiVersion(),
					serverSupportedApiVersions);
		}
		this.retrofit = createRetrofit(serverUrl, authenticationInfo, userAgents);
	}

	/** The API version this client uses. */
	protected abstract MelnevoVersion getUsedApiVersion();

	/** The server's version, which is the highest API version it supports. */
	@Override
	public MelnevoVersion getServerVersion() {
		return serverSupportedApiVersions.getMaxVersion();
	}

	/**
	 * Runs the given call of the Retrofit service against this client's server.
	 */
	protected <S, R> Response<R> request(Class<S> serviceClass, Function<S, Call<R>> serviceCall)
			throws NetworkExceptionBase {
		return execute(retrofit, serverUrl, serviceClass, serviceCall, notificationService);
	}

	/**
	 * Runs the given call of the Retrofit service against the given server, authenticated with the given credentials.
	 * A failed SSL handshake is reported as {@link SslCertificateWarningNotification}.
	 *
	 * @throws MelnevoUnreachableException if the request or reading its answer failed.
	 */
	protected static <S, R> Response<R> request(String serverUrl, AuthenticationInfo authenticationInfo,
			ImmutableList<String> userAgents, Class<S> serviceClass, Function<S, Call<R>> serviceCall,
			INotificationService notificationService) throws NetworkExceptionBase {
		return execute(createRetrofit(serverUrl, authenticationInfo, userAgents), serverUrl, serviceClass, serviceCall,
				notificationService);
	}

	private static Retrofit createRetrofit(String serverUrl, AuthenticationInfo authenticationInfo,
			ImmutableList<String> userAgents) {
		return new Retrofit.Builder().baseUrl(Uris.withTrailingSlash(serverUrl))
				.client(createHttpClient(authenticationInfo, userAgents))
				// Scalars first, so String and Boolean answers are read as plain text.
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(JacksonConverterFactory.create(OBJECT_MAPPER)).build();
	}

	private static <S, R> Response<R> execute(Retrofit retrofit, String serverUrl, Class<S> serviceClass,
			Function<S, Call<R>> serviceCall, INotificationService notificationService) throws NetworkExceptionBase {
		try {
			return serviceCall.apply(retrofit.create(serviceClass)).execute();
		} catch (SSLHandshakeException e) {
			notificationService.reportNotification(ENotificationCause.INDIRECT, new SslCertificateWarningNotification(
					String.format("The SSL certificate of the Melnevo server %s could not be verified: %s", serverUrl,
							e.getMessage())));
			throw new MelnevoUnreachableException(URI.create(serverUrl), e);
		} catch (IOException e) {
			throw new MelnevoUnreachableException(URI.create(serverUrl), e);
		}
	}

	private static OkHttpClient createHttpClient(AuthenticationInfo authenticationInfo,
			ImmutableList<String> userAgents) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(chain -> {
			Request.Builder request = chain.request().newBuilder().header("User-Agent", String.join(" ", userAgents));
			if (authenticationInfo.getUsername() != null && authenticationInfo.getAccessKey() != null) {
				request.header("Authorization",
						Credentials.basic(authenticationInfo.getUsername(), authenticationInfo.getAccessKey()));
			}
			Request built = request.build();
			LOGGER.debug("Request: {} {}", built.method(), built.url());
			okhttp3.Response response = chain.proceed(built);
			LOGGER.debug("Response: {} for {} {}", response.code(), built.method(), built.url());
			return response;
		});
		if (authenticationInfo.isTrustAllCertificates()) {
			X509TrustManager trustAllManager = new TrustAllManager();
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { trustAllManager }, new SecureRandom());
				builder.sslSocketFactory(sslContext.getSocketFactory(), trustAllManager)
						.hostnameVerifier((hostname, session) -> true);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("Could not set up trusting all certificates", e);
			}
		}
		return builder.build();
	}

	/**
	 * Returns the body of the given response of this client's server.
	 *
	 * @throws NetworkExceptionBase if the response is not successful.
	 */
	protected <T> T ensureResponseIsSuccessful(Response<T> response) throws NetworkExceptionBase {
		return ensureResponseIsSuccessful(response, serverUrl);
	}

	/**
	 * Returns the body of the given response of the server with the given URL.
	 *
	 * @throws NetworkExceptionBase if the response is not successful.
	 */
	protected static <T> T ensureResponseIsSuccessful(Response<T> response, String serverUrl)
			throws NetworkExceptionBase {
		if (!response.isSuccessful()) {
			throwExceptionForErrorCode(response, serverUrl);
		}
		return response.body();
	}

	/**
	 * Returns the body of the given response, throws the given exception if the response is a 404.
	 *
	 * @throws NetworkExceptionBase if the response fails otherwise.
	 */
	protected <T, E extends ApiExceptionBase> T ensureResponseIsSuccessfulWithGivenExceptionFor404(
			Response<T> response, E exceptionFor404) throws NetworkExceptionBase, E {
		if (response.code() == 404) {
			throw exceptionFor404;
		}
		return ensureResponseIsSuccessful(response);
	}

	/**
	 * Returns the given body of a successful response.
	 *
	 * @throws NetworkExceptionBase if the server answered without a body.
	 */
	protected <T> T ensureNotNull(T body) throws NetworkExceptionBase {
		if (body == null) {
			throw new ServerErrorException(URI.create(serverUrl), "The server answered without a body");
		}
		return body;
	}

	/**
	 * Throws the exception for the error code of the given unsuccessful response: a rejected login (401) gives an
	 * {@link InvalidCredentialsException}, any other code a {@link ServerErrorException}.
	 */
	protected static void throwExceptionForErrorCode(Response<?> response, String serverUrl)
			throws NetworkExceptionBase {
		if (response.code() == 401) {
			throw new InvalidCredentialsException(URI.create(serverUrl));
		}
		throw new ServerErrorException(URI.create(serverUrl),
				String.format("The server answered %d %s to %s", response.code(), response.message(),
						response.raw().request().url()));
	}

	/** Trusts every certificate, for servers the user chose to trust regardless of their certificate. */
	private static class TrustAllManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
			// Every certificate is trusted.
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
			// Every certificate is trusted.
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
