/*
 * Contract for loading, running and unloading plugins by identifier on demand.
 */
package com.alnovio.cooperationyoda.container;

public interface InvokeLazyPluginApi {

    void lazyLoad(String id);

    void execute(String payLoad, String entry);


    void unLoad(String id);

}
