/*
 * Lists each backend operation with its path string. ApiRequest posts every call to one base URL
 * and puts this path in the "request" header and in log lines. It also uses the constant itself as
 * the request tag.
 */
package api2;

public enum ApiEndpoint {

    CatalogGyms("catalogGyms"),
    ChainList("chainlist"),
    SignIn("signin"),
    CountryCode("countryCodeList"),
    PhoneConfirmation("confirmPhone"),
    AddUserToToken("addUserToToken"),
    RegisterDevice("registerDevice"),
    UnregisterDevice("unregisterDevice"),
    RestorePassword("restore"),
    NewPassword("newPassword"),
    Config("config"),
    UserProfile("userProfile"),
    UserSummary("userSummary"),
    SignOut("signOut"),
    ClientObjectives("clientObjectives");

    private final String path;

    ApiEndpoint(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

}
