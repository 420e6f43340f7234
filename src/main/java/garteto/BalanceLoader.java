package garteto;

// The user's meal plan balance (User.balance, in cents), loaded with the account: reload() asks
// the server for the account again.
public class BalanceLoader {

    public boolean isLoaded() {
        return AppSession.getInstance().getUser() != null;
    }

    public void reload() {
        new ApiClient(null).getUser();
    }
}
