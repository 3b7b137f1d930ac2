/*
 * Static helpers that turn one parameter object into another. Each build method starts a fresh
 * builder from a static factory on the target class and copies app name and version, client id,
 * shared-device flag, redirect URI, token cache, broker protocol version, SDK version and
 * power-opt flag from the source. It then adds the caller's own values. Each with method instead
 * clones an existing object through toBuilder and passes a new list to s. No state is kept between
 * calls, and no argument is null-checked, so a null source throws NullPointerException at its
 * first getter.
 */
package jalsano.request;

import com.microsoft.identity.common.java.nativeauth.commands.parameters.c_2;
import com.microsoft.identity.common.java.nativeauth.commands.parameters.f_2;
import com.microsoft.identity.common.java.nativeauth.commands.parameters.g_2;
import com.microsoft.identity.common.java.nativeauth.commands.parameters.j_2;
import com.microsoft.identity.common.java.nativeauth.commands.parameters.p_2;
import com.microsoft.identity.common.java.nativeauth.commands.parameters.q_2;
import com.microsoft.identity.common.java.nativeauth.commands.parameters.r_2;
import com.microsoft.identity.common.java.nativeauth.commands.parameters.s_2;
import com.microsoft.identity.common.java.request.SdkType;

import java.util.List;

/**
 * Builds native-auth command parameters by copying the common fields from existing parameters.
 */
public class JalsaNoRequests {

    /**
     * Starts from f_2.h() and copies the shared settings from parameters, forwarding the
     * authentication scheme to p. The SDK type is fixed to SdkType.MSAL rather than read from
     * parameters. The password goes to B, the username to C, and the correlation id comes from the
     * argument, not from parameters; c() and e() are passed through to f and i unchanged.
     */
    public static f_2 buildSignInRequest(
            final c_2 parameters,
            final String correlationId,
            final String username,
            final String password
    ) {
        return f_2.h()
                .p(parameters.getAuthenticationScheme())
                .platformComponents(parameters.getPlatformComponents())
                .applicationName(parameters.getApplicationName())
                .applicationVersion(parameters.getApplicationVersion())
                .clientId(parameters.getClientId())
                .isSharedDevice(parameters.isSharedDevice())
                .redirectUri(parameters.getRedirectUri())
                .oAuth2TokenCache(parameters.getOAuth2TokenCache())
                .requiredBrokerProtocolVersion(parameters.getRequiredBrokerProtocolVersion())
                .sdkType(SdkType.MSAL)
                .sdkVersion(parameters.getSdkVersion())
                .powerOptCheckEnabled(parameters.isPowerOptCheckEnabled())
                .f(parameters.c())
                .B(password)
                .correlationId(correlationId)
                .i(parameters.e())
                .C(username)
                .build();
    }

    /**
     * Same copy pattern as buildSignInRequest, but it starts from g_2.f(), sends nothing to p and
     * takes no password; the username goes to o and the correlation id comes from the argument.
     */
    public static g_2 buildSignUpRequest(
            final c_2 parameters,
            final String correlationId,
            final String username
    ) {
        return g_2.f()
                .platformComponents(parameters.getPlatformComponents())
                .applicationName(parameters.getApplicationName())
                .applicationVersion(parameters.getApplicationVersion())
                .clientId(parameters.getClientId())
                .isSharedDevice(parameters.isSharedDevice())
                .redirectUri(parameters.getRedirectUri())
                .oAuth2TokenCache(parameters.getOAuth2TokenCache())
                .requiredBrokerProtocolVersion(parameters.getRequiredBrokerProtocolVersion())
                .sdkType(SdkType.MSAL)
                .sdkVersion(parameters.getSdkVersion())
                .powerOptCheckEnabled(parameters.isPowerOptCheckEnabled())
                .f(parameters.c())
                .o(username)
                .correlationId(correlationId)
                .i(parameters.e())
                .build();
    }

    /**
     * Builds from the j_2's own toBuilder copy, passes the list to s and re-applies the request's
     * existing correlation id. For example, a request with correlation id X given list [a, b]
     * comes back with id X and [a, b] passed to s, everything else as copied by toBuilder.
     */
    public static j_2 withScopes(
            final j_2 request,
            final List<String> scopes
    ) {
        return request.toBuilder()
                .s(scopes)
                .correlationId(request.getCorrelationId())
                .build();
    }

    /**
     * The p_2 counterpart of withScopes: it passes the new list to s and carries the request's own
     * correlation id over unchanged.
     */
    public static p_2 withScopesForAcquire(
            final p_2 request,
            final List<String> scopes
    ) {
        return request.toBuilder()
                .s(scopes)
                .correlationId(request.getCorrelationId())
                .build();
    }

    /**
     * Builds a q_2 from a j_2 with no extra arguments. Besides the shared settings, it passes
     * field j to A, field i to z, g() to s, field f to r and e() to i, and keeps the request's own
     * correlation id. Because j, i and f are read as fields from another package, they must be
     * public on j_2. No authentication scheme is sent to p here.
     */
    public static q_2 buildTokenRequest(
            final j_2 request
    ) {
        return q_2.h()
                .platformComponents(request.getPlatformComponents())
                .applicationName(request.getApplicationName())
                .applicationVersion(request.getApplicationVersion())
                .clientId(request.getClientId())
                .isSharedDevice(request.isSharedDevice())
                .redirectUri(request.getRedirectUri())
                .oAuth2TokenCache(request.getOAuth2TokenCache())
                .requiredBrokerProtocolVersion(request.getRequiredBrokerProtocolVersion())
                .sdkType(SdkType.MSAL)
                .sdkVersion(request.getSdkVersion())
                .powerOptCheckEnabled(request.isPowerOptCheckEnabled())
                .f(request.c())
                .A(request.j)
                .z(request.i)
                .s(request.g())
                .correlationId(request.getCorrelationId())
                .i(request.e())
                .r(request.f)
                .build();
    }

    /**
     * Takes a q_2, such as the result of buildTokenRequest, and returns a copy with the given list
     * passed to s and the same correlation id.
     */
    public static q_2 withTokenRequestScopes(
            final q_2 request,
            final List<String> scopes
    ) {
        return request.toBuilder()
                .s(scopes)
                .correlationId(request.getCorrelationId())
                .build();
    }

    /**
     * Builds an r_2 from a p_2, taking the correlation id from the argument rather than the
     * request, so the result can carry a different id than its source. The username goes to z, i()
     * to A, g() to s and the claims request JSON to r; no authentication scheme is sent to p.
     */
    public static r_2 buildAcquireRequest(
            final p_2 request,
            final String correlationId,
            final String username
    ) {
        return r_2.h()
                .platformComponents(request.getPlatformComponents())
                .applicationName(request.getApplicationName())
                .applicationVersion(request.getApplicationVersion())
                .clientId(request.getClientId())
                .isSharedDevice(request.isSharedDevice())
                .redirectUri(request.getRedirectUri())
                .oAuth2TokenCache(request.getOAuth2TokenCache())
                .requiredBrokerProtocolVersion(request.getRequiredBrokerProtocolVersion())
                .sdkType(SdkType.MSAL)
                .sdkVersion(request.getSdkVersion())
                .powerOptCheckEnabled(request.isPowerOptCheckEnabled())
                .f(request.c())
                .z(username)
                .A(request.i())
                .s(request.g())
                .correlationId(correlationId)
                .r(request.getClaimsRequestJson())
                .i(request.e())
                .build();
    }

    /**
     * Unlike the other with helpers, this one replaces the correlation id with the argument
     * instead of re-applying the request's own, and it passes the list to s.
     */
    public static r_2 withCorrelationAndScopes(
            final r_2 request,
            final String correlationId,
            final List<String> scopes
    ) {
        return request.toBuilder()
                .s(scopes)
                .correlationId(correlationId)
                .build();
    }

    /**
     * Same inputs as buildSignUpRequest, but it starts from s_2.h(), forwards the authentication
     * scheme to p as buildSignInRequest does, and sends the username to z with the correlation id
     * from the argument.
     */
    public static s_2 buildResetRequest(
            final c_2 parameters,
            final String correlationId,
            final String username
    ) {
        return s_2.h()
                .p(parameters.getAuthenticationScheme())
                .platformComponents(parameters.getPlatformComponents())
                .applicationName(parameters.getApplicationName())
                .applicationVersion(parameters.getApplicationVersion())
                .clientId(parameters.getClientId())
                .isSharedDevice(parameters.isSharedDevice())
                .redirectUri(parameters.getRedirectUri())
                .oAuth2TokenCache(parameters.getOAuth2TokenCache())
                .requiredBrokerProtocolVersion(parameters.getRequiredBrokerProtocolVersion())
                .sdkType(SdkType.MSAL)
                .sdkVersion(parameters.getSdkVersion())
                .powerOptCheckEnabled(parameters.isPowerOptCheckEnabled())
                .f(parameters.c())
                .z(username)
                .correlationId(correlationId)
                .i(parameters.e())
                .build();
    }

    /**
     * The s_2 counterpart of withScopes: it passes the new list to s and carries the correlation
     * id over from the request.
     */
    public static s_2 withResetRequestScopes(
            final s_2 request,
            final List<String> scopes
    ) {
        return request.toBuilder()
                .s(scopes)
                .correlationId(request.getCorrelationId())
                .build();
    }
}
