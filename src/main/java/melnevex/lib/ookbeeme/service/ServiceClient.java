package melnevex.lib.ookbeeme.service;

import melnevex.lib.ookbeeme.service.libraryapi.ClientLibraryAPIService;

/**
 * The service client of one session: the API facades its requests are built with.
 */
public class ServiceClient {

    private final ServiceSession<? extends ServiceClient> session;
    private ClientLibraryAPIService userApi;

    public ServiceClient(ServiceSession<? extends ServiceClient> session) {
        this.session = session;
    }

    public ServiceSession<? extends ServiceClient> getSession() {
        return session;
    }

    public ClientLibraryAPIService getUserApi() {
        if (userApi == null) {
            userApi = new ClientLibraryAPIService();
        }
        return userApi;
    }
}
