/* Stand-in of the host platform: the seed service, handing out new session ids. */
package com.kingdee.seed.service;

import java.util.UUID;

public class SeedService {
    public String getSessionId() {
        return UUID.randomUUID().toString();
    }
}
