// Stand-in for Android's hidden provider registry org.apache.harmony.security.fortress.Services
// (API 23 and below), which SslProviderService locks while it swaps a provider's services.
// Only the class itself is used; the build's platform (API 35) has no such class.
package org.apache.harmony.security.fortress;

public class Services {
}
