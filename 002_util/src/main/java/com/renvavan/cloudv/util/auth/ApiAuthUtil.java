/*
 * Signs and verifies HTTP API calls with an HMAC-SHA256 scheme. On the client side, the public
 * call helpers fill a parameter object and pass it to call. call hashes the body, joins method,
 * URI, query, canonical headers, signed header names and body hash into a canonical request,
 * hashes that, signs the algorithm, epoch-second timestamp and that hash with the secret key, and
 * sends the result in an Authorization header. On the server side, auth reads the body with
 * getBody and gathers the headers named in the Authorization header. It checks required fields,
 * clock skew and content type, then rebuilds the same strings and compares the computed
 * Authorization with the received one, so both sides must build every canonical string
 * identically.
 */
package com.renvavan.cloudv.util.auth;

import com.alibaba.fastjson.JSONObject;
import com.renvavan.cloudv.util.CharsetUtil;
import com.renvavan.cloudv.util.StringUtil;
import com.renvavan.cloudv.util.httpclient.CloudvHttpClient;
import com.renvavan.cloudv.util.httpclient.CloudvHttpResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiAuthUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(ApiAuthUtil.class);
	/**
	 * Divisor that turns System.currentTimeMillis into whole epoch seconds, the unit both signer
	 * and verifier put in the timestamp.
	 */
	public static final int ONE_THOUSAND = 1000;
	/**
	 * 时间信息：5分钟
	 */
	public static final int FIVE_MINUTES_OF_SECONDS = 300; // 60 * 5
	/**
	 * 签名
	 */
	public static final String SIGNATURE_EQUALS = "Signature=";
	/**
	 * 密钥
	 */
	public static final String CREDENTIAL_EQUALS = "Credential=";
	/**
	 * 请求头部
	 */
	public static final String SIGNED_HEADERS_EQUALS = "SignedHeaders=";
	/**
	 * 缓存
	 */
	public static final int BUFFER_SIZE = 1024;

	/**
	 * hashHMAC签名算法，HmacSHA256-- 32个byte
	 * 
	 * @param keyByte
	 * @param message
	 * @return
	 * @throws Exception
	 */
	public static byte[] hmac256(byte[] keyByte, String message) throws Exception {
		// Keys an HmacSHA256 Mac with the raw key bytes and digests the UTF-8 bytes of message;
		// the 32-byte result becomes 64 hex characters when callers print it.
		Mac mac = Mac.getInstance("HmacSHA256");
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyByte, mac.getAlgorithm());
		mac.init(secretKeySpec);
		return mac.doFinal(message.getBytes(CharsetUtil.UTF_8));
	}

	/**
	 * hash算法，SHA-256
	 * 
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public static String sha256Hex(String s) throws Exception {
		// Digests the UTF-8 bytes of s and returns 64 lowercase hex characters; signer and
		// verifier both place this lowercase form inside the canonical request, so its later hash
		// depends on that casing.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] d = md.digest(s.getBytes(CharsetUtil.UTF_8));
		return DatatypeConverter.printHexBinary(d).toLowerCase();
	}

	/**
	 * hash算法，SHA-256
	 * 
	 * @param b
	 * @return
	 * @throws RuntimeException
	 */
	public static String sha256Hex(byte[] b) throws RuntimeException {
		// Unlike the String overload, this one wraps the checked NoSuchAlgorithmException in a
		// RuntimeException and declares no checked exception; the signer and verifier use it on
		// body text and raw request bytes respectively.
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("SHA-256 is not supported." + e.getMessage());
		}
		byte[] d = md.digest(b);
		return DatatypeConverter.printHexBinary(d).toLowerCase();
	}

	/**
	 * Post方式
	 * 
	 * @param host
	 * @param accessKey
	 * @param secretKey
	 * @param requestURI
	 * @param customHeaderMap
	 * @param body
	 * @return
	 */
	public static CloudvHttpResponse callPostJsonBodyRequest(String host, String accessKey, String secretKey,
			String requestURI, Map<String, String> customHeaderMap, String body) throws Exception {
		// Sends the JSON body with an empty query string, matching the verifier, which signs an
		// empty query for every method except GET; call only posts it as JSON when the content
		// type contains the JSON keyword.
		return call(new ApiAuthCallParam.Builder(host, accessKey, secretKey, ApiAuthConstant.HTTP_POST_METHOD, requestURI,
				ApiAuthConstant.POST_CT_JSON_KEYWORD).setCustomHeaderMap(customHeaderMap).setQueryString("")
						.setBody(body).build());
	}

	public static CloudvHttpResponse callPostFormUrlencodedBodyRequest(String host, String accessKey, String secretKey,
			String requestURI, Map<String, String> customHeaderMap, String body) throws Exception {
		// call only sends this body when the lowercased POST_CT_COMMON contains the form keyword;
		// the body string is signed and sent as given, so it must already be encoded.
		return call(new ApiAuthCallParam.Builder(host, accessKey, secretKey, ApiAuthConstant.HTTP_POST_METHOD, requestURI,
				ApiAuthConstant.POST_CT_COMMON).setCustomHeaderMap(customHeaderMap)
						.setQueryString("").setBody(body).build());
	}

	public static CloudvHttpResponse callPostFormUrlencodedBodyRequest(String host, String accessKey, String secretKey,
			String requestURI, Map<String, String> customHeaderMap, Map<String, String> parameter) throws Exception {
		// Builds key=value pairs joined by '&' with only values URL-encoded in UTF-8: for {a: "x
		// y"} the loop yields "a=x+y&" and the trailing '&' is then dropped, giving "a=x+y". A
		// null or empty map gives an empty body, and pair order follows the map's iteration order.
		StringBuffer body = new StringBuffer("");
		if (parameter != null) {
			for (Map.Entry<String, String> entry : parameter.entrySet()) {
				body.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), CharsetUtil.UTF_8.name()) + "&");
			}
		}
		if (body.length() > 0) {
			body.deleteCharAt(body.length() - 1);
		}
		return callPostFormUrlencodedBodyRequest(host, accessKey, secretKey, requestURI, customHeaderMap,
				body.toString());
	}

	/**
	 * Get方式
	 * 
	 * @param host
	 * @param accessKey
	 * @param secretKey
	 * @param requestURI
	 * @param customHeaderMap
	 * @param queryString
	 * @return
	 */
	public static CloudvHttpResponse callGetRequest(String host, String accessKey, String secretKey, String requestURI,
			Map<String, String> customHeaderMap, String queryString) throws Exception {
		// GET sends an empty body, whose SHA-256 hash still goes into the canonical request; the
		// query string is signed exactly as passed, so it must match what the server reads from
		// getQueryString.
		return call(new ApiAuthCallParam.Builder(host, accessKey, secretKey, ApiAuthConstant.HTTP_GET_METHOD, requestURI,
				ApiAuthConstant.GET_CT).setCustomHeaderMap(customHeaderMap)
						.setQueryString(queryString).setBody("").build());
	}

	public static CloudvHttpResponse callGetRequest(String host, String accessKey, String secretKey, String requestURI,
			Map<String, String> customHeaderMap, Map<String, String> queryParams) throws Exception {
		// Same encoding as the form-body builder, so {q: "a&b"} becomes "q=a%26b"; with a null map
		// the query stays empty and call then requests the URL with a bare '?' appended.
		StringBuffer queryString = new StringBuffer("");
		if (queryParams != null) {
			for (Map.Entry<String, String> entry : queryParams.entrySet()) {
				queryString.append(
						entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), CharsetUtil.UTF_8.name()) + "&");
			}
			if (queryString.length() > 0) {
				queryString.deleteCharAt(queryString.length() - 1);
			}
		}
		return call(new ApiAuthCallParam.Builder(host, accessKey, secretKey, ApiAuthConstant.HTTP_GET_METHOD, requestURI,
				ApiAuthConstant.GET_CT).setCustomHeaderMap(customHeaderMap)
						.setQueryString(queryString.toString()).setBody("").build());
	}

	/***
	 * 远程调用
	 * 
	 * @param authCallParam
	 * @return
	 */
	private static CloudvHttpResponse call(ApiAuthCallParam authCallParam) throws Exception {
		// Host is not among the checked fields below; it goes into the canonical headers and the
		// URL as given.
		String host = authCallParam.getHost();
		String accessKey = authCallParam.getAccessKey();
		String secretKey = authCallParam.getSecretKey();
		String method = authCallParam.getMethod();
		String requestURI = authCallParam.getRequestURI();
		String contentType = authCallParam.getContentType();
		Map<String, String> customHeaderMap = authCallParam.getCustomHeaderMap();
		String queryString = authCallParam.getQueryString();
		String body = authCallParam.getBody();
		if (StringUtil.isEmpty(accessKey) || StringUtil.isEmpty(secretKey) || StringUtil.isEmpty(method)
				|| StringUtil.isEmpty(requestURI) || StringUtil.isEmpty(contentType)) {
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_PARAMETER_ERROR);
		}
		// 创建时间戳
		String timestamp = String.valueOf(System.currentTimeMillis() / ONE_THOUSAND);
		// Canonical headers and signed header names are both built from the same unmodified
		// customHeaderMap, so they list custom headers in the same iteration order; the verifier
		// rebuilds header lines in the order SignedHeaders gives, which therefore matches.
		String canonicalHeaders = getCanonicalHeaders(contentType, host, customHeaderMap);
		String signedHeaders = getSignedHeaders(customHeaderMap);
		String hashedRequestPayload = sha256Hex(body);
		// Six newline-joined parts; canonicalHeaders already ends in a newline, so an empty line
		// separates it from signedHeaders, and the verifier builds the same layout. For a GET
		// without custom headers the parts are method, URI, query, the content-type and host
		// lines, "content-type;host", and the hash of the empty body.
		String canonicalRequest = method + "\n" + requestURI + "\n" + queryString + "\n" + canonicalHeaders + "\n"
				+ signedHeaders + "\n" + hashedRequestPayload;
		String hashedCanonicalRequest = sha256Hex(canonicalRequest);
		// The timestamp signed here is also sent as the timestamp header, so the verifier can
		// rebuild this exact string and check clock skew against it.
		String stringToSign = ApiAuthConstant.ALGORITHM + "\n" + timestamp + "\n" + hashedCanonicalRequest;
		String signature = DatatypeConverter
				.printHexBinary(hmac256(secretKey.getBytes(CharsetUtil.UTF_8), stringToSign)).toLowerCase();
		// Yields "<ALGORITHM> Credential=<ak>, SignedHeaders=<names>, Signature=<hex>"; the
		// verifier splits on ", " and on the first space, so these separators must stay as they
		// are.
		String authorization = new StringBuilder().append(ApiAuthConstant.ALGORITHM).append(" ").append(CREDENTIAL_EQUALS)
				.append(accessKey).append(", ").append(SIGNED_HEADERS_EQUALS).append(signedHeaders).append(", ")
				.append(SIGNATURE_EQUALS).append(signature).toString();
		String url = ApiAuthConstant.API_HOST_SCHEMA + host + requestURI;
		try {
			// Custom headers are added last, so one with the same key replaces a standard header;
			// they are sent under the same names that were signed.
			Map<String, String> headers = new HashMap<>();
			headers.put(ApiAuthConstant.CONTENT_TYPE, contentType);
			headers.put(ApiAuthConstant.HOST, host);
			headers.put(ApiAuthConstant.X_WS_ACCESS_KEY, accessKey);
			headers.put(ApiAuthConstant.AUTHORIZATION, authorization);
			headers.put(ApiAuthConstant.X_WS_TIMESTAMP, timestamp);
			if (customHeaderMap != null && !customHeaderMap.isEmpty()) {
				for (Map.Entry<String, String> entry : customHeaderMap.entrySet()) {
					headers.put(entry.getKey(), entry.getValue());
				}
			}
			CloudvHttpResponse cloudvHttpResponse = null;
			// A POST whose content type contains neither the JSON nor the form keyword matches no
			// branch and returns null; any method other than POST or GET is refused.
			if (ApiAuthConstant.HTTP_POST_METHOD.equalsIgnoreCase(method)) {
				if (contentType.toLowerCase().contains(ApiAuthConstant.POST_CT_JSON_KEYWORD)) {
					cloudvHttpResponse = CloudvHttpClient.postForJsonBody(url, headers, body);
				} else if (contentType.toLowerCase()
						.contains(ApiAuthConstant.POST_CT_COMMON_KEYWORD)) {
					cloudvHttpResponse = CloudvHttpClient.postForStringBody(url, headers, body);
				}
			} else if (ApiAuthConstant.HTTP_GET_METHOD.equalsIgnoreCase(method)) {
				// Only GET carries the query string, appended after '?'; POST requests go to the
				// bare URL.
				cloudvHttpResponse = CloudvHttpClient.get(url + "?" + queryString, headers, null);
			} else {
				throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_PARAMETER_ERROR);
			}
			return cloudvHttpResponse;
		} catch (IllegalArgumentException e) {
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_OPERATE_FAIL, e);
		}
	}

	/**
	 * Emits content-type and host first, then each custom header as "name:value" plus a newline;
	 * names and values are used as given, not lowercased or trimmed.
	 */
	private static String getCanonicalHeaders(String contentType, String host, Map<String, String> customHeaderMap) {
		StringBuffer result = new StringBuffer(
				"content-type:" + contentType + "\nhost:" + host + "\n");
		if (customHeaderMap != null && !customHeaderMap.isEmpty()) {
			for (Map.Entry<String, String> entry : customHeaderMap.entrySet()) {
				result.append(entry.getKey() + ":" + entry.getValue() + "\n");
			}
		}
		return result.toString();
	}

	/**
	 * Starts with "content-type;host" and appends ";name" per custom header, so {x-a: 1} gives
	 * "content-type;host;x-a"; the verifier looks these names up among the request headers.
	 */
	private static String getSignedHeaders(Map<String, String> customHeaderMap) {
		StringBuffer result = new StringBuffer("content-type;host");
		if (customHeaderMap != null && !customHeaderMap.isEmpty()) {
			for (Map.Entry<String, String> entry : customHeaderMap.entrySet()) {
				result.append(";" + entry.getKey());
			}
		}
		return result.toString();
	}

	/**
	 * auth鉴权
	 * 
	 * @param apiAuthParam
	 * @param host
	 * @param secretKey
	 * @param queryString
	 * @param body
	 * @param requestId
	 * @throws ApiAuthException
	 */
	public static void auth(ApiAuthParam apiAuthParam, String host, String secretKey, String queryString, byte[] body,
			String requestId) throws ApiAuthException {
		// Base checks run first so validateAuthorization can rely on authorization, content type,
		// timestamp and header map being present and non-empty.
		validateBaseAuthParam(apiAuthParam, host, secretKey, requestId);
		validateAuthorization(apiAuthParam, secretKey, queryString, body, requestId);
	}

	public static void auth(HttpServletRequest request, String secretKey, String requestId) throws ApiAuthException {

		// The body is read from the request before verifying; a caller that has already read it
		// can pass its bytes to authWithBody instead.
		authWithBody(request, secretKey, requestId, getBody(request, requestId));
	}

	private static void validateAuthorization(ApiAuthParam apiAuthParam, String secretKey, String queryString,
			byte[] body, String requestId) throws ApiAuthException {
		// authorization参数验证
		String[] authArr = apiAuthParam.getAuthorization().split(", ");
		// Indexes 0 to 2 of the split header are read below; a header with fewer items than
		// AUTHORIZATION_COMMA_ITEM_SIZE is refused before any of them is touched.
		if (authArr.length < ApiAuthConstant.AUTHORIZATION_COMMA_ITEM_SIZE) {
			LOGGER.warn("validateAuthorization authorization有误,authorization:{},requestId:{}",
					apiAuthParam.getAuthorization(), requestId);
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_FAIL_PLS_CHECK_PARAM);
		}
		// signature
		String signature = authArr[2].replace(SIGNATURE_EQUALS, "");
		// Only emptiness is checked here; the signature value itself is verified by the full
		// comparison at the end.
		if (StringUtil.isEmpty(signature)) {
			LOGGER.warn("validateAuthorization authorization中signature为空,authorization:{},requestId:{}",
					apiAuthParam.getAuthorization(), requestId);
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_FAIL_PLS_CHECK_PARAM);
		}
		// algorithmParam
		String[] arr = authArr[0].split(" ");
		String algorithmParam = arr[0];
		// authArr[0] holds the algorithm and the credential separated by one space; without that
		// space there is no credential, and the header is refused like a wrong algorithm.
		if (arr.length < 2 || !ApiAuthConstant.ALGORITHM.equals(algorithmParam)) {
			LOGGER.warn("validateAuthorization authorization中algorithmParam有误,authorization:{},requestId:{}",
					apiAuthParam.getAuthorization(), requestId);
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_FAIL_PLS_CHECK_PARAM);
		}
		// 获取accessKey
		String accessKeyPart = arr[1].replace(CREDENTIAL_EQUALS, "");
		// The credential in the header must equal the access key header value exactly, case
		// included.
		if (!apiAuthParam.getAccessKey().equals(accessKeyPart)) {
			LOGGER.warn("validateAuthorization authorization中accessKey有误,authorization:{},requestId:{}",
					apiAuthParam.getAuthorization(), requestId);
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_FAIL_PLS_CHECK_PARAM);
		}
		// body为json格式时
		if (apiAuthParam.getContentType().toLowerCase().contains(ApiAuthConstant.POST_CT_JSON_KEYWORD)) {
			try {
				// Parsed only to reject malformed JSON; the parsed object is discarded and the raw
				// bytes are what get hashed.
				JSONObject.parseObject(new String(body, CharsetUtil.UTF_8));
			} catch (Exception e) {
				LOGGER.error("validateAuthorization json格式的body有误,body:{},requestId:{}", body, requestId);
				throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_FAIL_PLS_CHECK_PARAM, e);
			}
		}
		// signedHeaders
		StringBuffer canonicalHeaders = new StringBuffer();
		// authArr[1] is the SignedHeaders item; each listed name is looked up in the header map
		// gathered by authWithBody, in the listed order, rebuilding the client's "name:value"
		// lines.
		String signedHeaders = authArr[1].replace(SIGNED_HEADERS_EQUALS, "");
		if (signedHeaders != null) {
			String[] signedHeadersArr = signedHeaders.split(";");
			for (int i = 0; i < signedHeadersArr.length; i++) {
				canonicalHeaders.append(signedHeadersArr[i]).append(":")
						.append(apiAuthParam.getHeaderMap().get(signedHeadersArr[i])).append("\n");
			}
		}
		// hashedRequestPayload
		String hashedRequestPayload = null;
		try {
			// Hashes the bytes exactly as read from the request, so any change in the body between
			// client and server changes this hash.
			hashedRequestPayload = ApiAuthUtil.sha256Hex(body);
		} catch (Exception e) {
			LOGGER.error("validateAuthorization 根据body生成hashedRequestPayload失败,requestId:{},body:{},error:", requestId, body, e);
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_FAIL_PLS_CHECK_PARAM, e);
		}
		// canonicalRequest
		String canonicalRequest = apiAuthParam.getMethod() + "\n" + apiAuthParam.getRequestURI() + "\n" + queryString
				+ "\n" + canonicalHeaders.toString() + "\n" + signedHeaders + "\n" + hashedRequestPayload;

		String hashedCanonicalRequest = null;
		try {
			hashedCanonicalRequest = ApiAuthUtil.sha256Hex(canonicalRequest);
		} catch (Exception e) {
			LOGGER.error(
					"validateAuthorization 根据canonicalRequest生成hashedCanonicalRequest失败,canonicalRequest:{},requestId:{},error:",
					canonicalRequest, requestId, e);
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_FAIL_PLS_CHECK_PARAM, e);
		}
		// stringToSign
		String stringToSign = algorithmParam + "\n" + apiAuthParam.getTimestamp() + "\n" + hashedCanonicalRequest;
		// signatureCal
		String signatureCal = null;
		try {
			// The secret key comes from the caller, so only a client holding the same key derives
			// the same hex signature over this string.
			signatureCal = DatatypeConverter
					.printHexBinary(ApiAuthUtil.hmac256(secretKey.getBytes(CharsetUtil.UTF_8), stringToSign))
					.toLowerCase();
		} catch (Exception e) {
			LOGGER.error("validateAuthorization 根据stringToSign生成signatureCal失败,stringToSign:{},requestId:{},error:",
					stringToSign, requestId, e);
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_FAIL_PLS_CHECK_PARAM, e);
		}
		// 计算出的 authorization
		String authorizationCal = new StringBuilder().append(algorithmParam).append(" ").append(CREDENTIAL_EQUALS)
				.append(apiAuthParam.getAccessKey()).append(", ").append(SIGNED_HEADERS_EQUALS).append(signedHeaders)
				.append(", ").append(SIGNATURE_EQUALS).append(signatureCal).toString();
		// 计算出的 authorization 与原始的authorization进行对比
		if (!MessageDigest.isEqual(
				apiAuthParam.getAuthorization().toLowerCase(Locale.ROOT).getBytes(CharsetUtil.UTF_8),
				authorizationCal.toLowerCase(Locale.ROOT).getBytes(CharsetUtil.UTF_8))) {
			// Reached when the received and recomputed Authorization strings differ after both are
			// lowercased with Locale.ROOT; the whole string is compared, so algorithm, credential,
			// signed header list and signature must all agree, while letter case is ignored.
			LOGGER.warn("validateAuthorization authorization参数错误,requestId:{},authorization:{}", requestId,
					apiAuthParam.getAuthorization());
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTHORIZATION_ERROR);
		}
	}

	/***
	 * 基本验证
	 *
	 * @throws ApiAuthException
	 */
	private static void validateBaseAuthParam(ApiAuthParam apiAuthParam, String host, String secretKey,
			String requestId) throws ApiAuthException {
		// 参数验证
		if (StringUtil.isEmpty(apiAuthParam.getAccessKey()) || StringUtil.isEmpty(apiAuthParam.getContentType())
				|| StringUtil.isEmpty(host) || StringUtil.isEmpty(apiAuthParam.getAuthorization())
				|| StringUtil.isEmpty(apiAuthParam.getTimestamp())) {
			LOGGER.warn(
					"validateBaseAuthParam,参数值为空,requestId:{},accessKey:{},contentType:{},host:{},authorization:{},timestamp{}",
					requestId, apiAuthParam.getAccessKey(), apiAuthParam.getContentType(), host,
					apiAuthParam.getAuthorization(), apiAuthParam.getTimestamp());
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_PARAMETER_REQUIRED_ERROR);
		}
		// authWithBody leaves the header map empty when the Authorization header is missing or
		// does not split into exactly AUTHORIZATION_COMMA_ITEM_SIZE items, so such requests end
		// here.
		if (MapUtils.isEmpty(apiAuthParam.getHeaderMap())) {
			LOGGER.warn("validateBaseAuthParam authorization参数错误,requestId:{},authorization:{}", requestId,
					apiAuthParam.getAuthorization());
			throw new ApiAuthException(ApiAuthResultCodeEnum.AUTH_PARAMETER_REQUIRED_ERROR);
		}
		// A missing secret key is reported as ACCESS_KEY_ERROR rather than as a missing parameter.
		if (StringUtil.isEmpty(secretKey)) {
			LOGGER.warn("validateBaseAuthParam,secretKey为空,requestId:{}", requestId);
			throw new ApiAuthException(ApiAuthResultCodeEnum.ACCESS_KEY_ERROR);
		}
		// X-WS-Timestamp 相关验证
		Long nowTimeStamp = System.currentTimeMillis() / ONE_THOUSAND;
		// Parsing first turns a non-numeric timestamp into X_WS_TIMESTAMP_ERROR, so the second
		// parse below cannot fail.
		try {
			Long.parseLong(apiAuthParam.getTimestamp());
		} catch (NumberFormatException e) {
			LOGGER.error("validateBaseAuthParam timestamp非法,timestamp:{},requestId:{},error:", apiAuthParam.getTimestamp(),
					requestId, e);
			throw new ApiAuthException(ApiAuthResultCodeEnum.X_WS_TIMESTAMP_ERROR);
		}
		// The skew check is two-sided: with nowTimeStamp 1000, timestamps 700 to 1300 pass, while
		// 699 or 1301 fail as expired.
		if (Math.abs(nowTimeStamp - Long.parseLong(apiAuthParam.getTimestamp())) > FIVE_MINUTES_OF_SECONDS) {
			LOGGER.warn("validateBaseAuthParam timestamp过期,timestamp:{},nowTimeStamp:{},requestId:{}",
					apiAuthParam.getTimestamp(), nowTimeStamp, requestId);
			throw new ApiAuthException(ApiAuthResultCodeEnum.X_WS_TIMESTAMP_EXPIRE);
		}
		// Content type is matched by prefix after lowercasing, so trailing parameters such as a
		// charset do not affect it, but anything before the keyword does.
		String contentTypeLower = apiAuthParam.getContentType().toLowerCase();
		// content type
		if (!(contentTypeLower.startsWith(ApiAuthConstant.POST_CT_JSON_KEYWORD)
				|| contentTypeLower.startsWith(ApiAuthConstant.POST_CT_COMMON_KEYWORD)
				|| contentTypeLower.startsWith(ApiAuthConstant.POST_CT_MULTIPART_FORMDATA_KEYWORD))) {
			LOGGER.warn("validateBaseAuthParam content-type有误,contentType:{},requestId:{}",
					apiAuthParam.getContentType(), requestId);
			throw new ApiAuthException(ApiAuthResultCodeEnum.CONTENT_TYPE_ERROR);
		}
		// 基本无误
		return;

	}

	/**
	 * 鉴权时传入body
	 * 
	 * @param request
	 * @param secretKey
	 * @param requestId
	 * @param body
	 * @throws ApiAuthException
	 */
	public static void authWithBody(HttpServletRequest request, String secretKey, String requestId, byte[] body)
			throws ApiAuthException {
		// Method, host, content type, Authorization, timestamp and URI come straight from the
		// request; a missing header stays null and is left for the checks in auth.
		String method = request.getMethod();
		String host = request.getHeader(ApiAuthConstant.HOST);
		String contentType = request.getContentType();
		String authorization = request.getHeader(ApiAuthConstant.AUTHORIZATION);
		String timestamp = request.getHeader(ApiAuthConstant.X_WS_TIMESTAMP);
		String requestURI = request.getRequestURI();
		String queryString = "";
		if (ApiAuthConstant.HTTP_GET_METHOD.equalsIgnoreCase(method) && request.getQueryString() != null) {
			// Only GET requests put the query string into the signature, while every other method
			// signs an empty query. A GET with no query (getQueryString is null) signs an empty
			// query too, as the signer does.
			queryString = request.getQueryString();
		}
		String accessKey = request.getHeader(ApiAuthConstant.X_WS_ACCESS_KEY);
		// 将头部的签名内容信息存入map
		Map<String, String> headerMap = new HashMap<>();
		// A missing Authorization header splits to nothing, leaving the header map empty.
		String[] authArr = authorization == null ? new String[0] : authorization.split(", ");
		if (authArr.length == ApiAuthConstant.AUTHORIZATION_COMMA_ITEM_SIZE) {
			// signedHeaders
			String signedHeaders = authArr[1].replace(SIGNED_HEADERS_EQUALS, "");
			if (signedHeaders != null) {
				String[] signedHeadersArr = signedHeaders.split(";");
				for (int i = 0; i < signedHeadersArr.length; i++) {
					// Values are read under the exact names the client listed in SignedHeaders, so
					// the map keys match the lookups in validateAuthorization.
					headerMap.put(signedHeadersArr[i], request.getHeader(signedHeadersArr[i]));
				}
			}
		}
		LOGGER.info(
				"鉴权参数入参是,accessKey:{},host:{},timestamp:{},authorization:{},method:{},requestURI:{},requestId:{}",
				accessKey, host, timestamp, authorization, method, requestURI, requestId);
		auth(new ApiAuthParam(accessKey, contentType, headerMap, timestamp, authorization, method, requestURI), host,
				secretKey, queryString, body, requestId);
	}

	/**
	 * Reads through the request's character reader, so the body is decoded with the request's
	 * character encoding and re-encoded as UTF-8 before hashing.
	 */
	public static byte[] getBytesFromJsonBody(HttpServletRequest request, String requestId) {
		try {
			BufferedReader reader = request.getReader();
			StringBuilder builder = new StringBuilder();
			// The body is read whole, line breaks included, so it hashes as the signer hashed it.
			// An IOException yields an empty body instead of an error.
			char[] buffer = new char[BUFFER_SIZE];
			int n = reader.read(buffer);
			while (n != -1) {
				builder.append(buffer, 0, n);
				n = reader.read(buffer);
			}
			reader.close();
			LOGGER.info("getBytesFromJsonBody requestId:{},json format body:{}", requestId, builder.toString());
			return builder.toString().getBytes(CharsetUtil.UTF_8);
		} catch (IOException e) {
			LOGGER.error("getBytesFromJsonBody出现异常,requestId:{},error:", requestId, e);
			return "".getBytes(CharsetUtil.UTF_8);
		}
	}

	/**
	 * Rebuilds form fields from the parsed parameter map rather than raw bytes, as
	 * name=URL-encoded value pairs joined by '&'; a field with two values gives two pairs, so
	 * a=[1,2] yields "a=1&a=2", in the order the container's map iterates.
	 */
	public static byte[] getBytesFromParameterMap(HttpServletRequest request, String requestId) {
		Map<String, String[]> params = request.getParameterMap();
		StringBuffer queryString = new StringBuffer("");
		try {
			for (Map.Entry<String, String[]> entry : params.entrySet()) {
				for (int i = 0; i < entry.getValue().length; i++) {
					String value = entry.getValue()[i];
					if (value != null) {
						queryString.append(entry.getKey() + "=" + URLEncoder.encode(value, "utf-8") + "&");
					} else {
						// A null value is written as an empty value, "name=".
						queryString.append(entry.getKey() + "=" + "" + "&");
					}
				}
			}
			// Drops the trailing '&' left by the last pair.
			if (queryString.length() > 1) {
				queryString.deleteCharAt(queryString.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("getBytesFromParameterMap出现异常requestId:{}, error:", requestId, e);
		}
		return queryString.toString().getBytes(CharsetUtil.UTF_8);
	}

	/**
	 * Copies the raw input stream in 1024-byte chunks until read returns -1; a read of 0 bytes
	 * just loops again.
	 */
	public static byte[] getBytesFromInputStream(HttpServletRequest request, String requestId) {
		try {
			ServletInputStream in = request.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while (os.size() < Integer.MAX_VALUE) {
				n = in.read(buffer);
				if (n > 0) {
					os.write(buffer, 0, n);
				} else {
					if (n < 0) {
						// file end
						break;
					}
				}
			}
			return os.toByteArray();
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("getBytesFromInputStream出现异常requestId:{}, error:", requestId, e);
		} catch (IOException e) {
			LOGGER.error("getBytesFromInputStream出现异常requestId:{}, error:", requestId, e);
		}
		// Reached after either exception is logged; the body falls back to an empty array, whose
		// hash is then what gets verified.
		return "".getBytes(CharsetUtil.UTF_8);
	}

	/**
	 * Returns the third ", "-separated item of an Authorization header with "Signature=" removed,
	 * the same split validateAuthorization uses.
	 */
	public static String getSingature(String authorization) {
		String singature = null;
		String[] authArr = authorization.split(", ");
		singature = authArr[2].replace(SIGNATURE_EQUALS, "");
		return singature;
	}

	/**
	 * Chooses the body reader by content type for POST only; any other method, or a POST type
	 * matching none of the three keywords, yields an empty body.
	 */
	public static byte[] getBody(HttpServletRequest request, String requestId) {
		String method = request.getMethod();
		String contentType = request.getContentType();
		byte[] body = "".getBytes(CharsetUtil.UTF_8);
		try {
			// JSON is tested before form and multipart, so a type containing several keywords
			// takes the first match.
			if (ApiAuthConstant.HTTP_POST_METHOD.equalsIgnoreCase(method)) {
				if (contentType.toLowerCase().contains(ApiAuthConstant.POST_CT_JSON_KEYWORD)) {
					body = getBytesFromJsonBody(request, requestId);
				} else if (contentType.toLowerCase()
						.contains(ApiAuthConstant.POST_CT_COMMON_KEYWORD)) {
					body = getBytesFromParameterMap(request, requestId);
				} else if (contentType.toLowerCase().contains(ApiAuthConstant.POST_CT_MULTIPART_FORMDATA_KEYWORD)) {
					body = getBytesFromInputStream(request, requestId);
				}
			}
		} catch (Exception e) {
			LOGGER.error("getBody出现异常requestId:{}, error:", requestId, e);
		}
		// Any exception, such as the one from calling toLowerCase on a null content type, is
		// logged, and the empty body is returned.
		return body;
	}
}
