/*
 * Holds process-wide login settings in one lazily created instance: an endpoint, a region, a
 * BoardBase handler, a BoardBase2 storage and a public enabled flag that starts false. The
 * constructor is private, so getInstance is the only way to obtain it, and its synchronized check
 * creates a single object even when first calls race. getEndpoint returns an empty string while no
 * endpoint is set, never null.
 */
package com.belrazo.binder.board;

public class LoginConfig
{
    private String endpoint;
    private String region;
    private BoardBase handler;
    private BoardBase2 storage;
    public boolean enabled = false;

    public String getEndpoint()
    {
        return this.endpoint == null ? "" : this.endpoint;
    }

    public void setEndpoint(String endpoint)
    {
        this.endpoint = endpoint;
    }

    private LoginConfig()
    {
    }

    public String getRegion()
    {
        return this.region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public void setHandler(BoardBase handler)
    {
        this.handler = handler;
    }

    public void setStorage(BoardBase2 store)
    {
        this.storage = store;
    }

    public BoardBase getHandler()
    {
        return this.handler;
    }

    public BoardBase2 getStorage()
    {
        return this.storage;
    }

    private static LoginConfig instance = null;

    public static synchronized LoginConfig getInstance()
    {
        if (instance == null)
        {
            instance = new LoginConfig();
        }
        return instance;
    }
}
