/*
 * Holds the UpdateApi requester that subclasses use to send requests.
 */
package app.update.colleague;

import app.update.core.UpdateApi;

public abstract class BaseColleague {

    UpdateApi requester;

    public BaseColleague(UpdateApi requester) {
        this.requester = requester;
    }
}
