/*
 * Checks the mapper bundle's Activator against proxies built with java.lang.reflect.Proxy: a
 * BundleContext that records each registerService call and returns a ServiceRegistration proxy
 * that flags unregister. start must keep the context in a static field and register one
 * IMapperAlgorithmFactory, and stop must withdraw the registration and clear the static field.
 */
package com.solrotra.nmr.algorithm.mapper;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.interfaces.algorithm.IMapperAlgorithmFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

class MapperAlgorithmServiceTest {

    /** Job "field-map decomposition algorithm service": start registers the factory, stop withdraws it. */
    @Test
    void activatorRegistersFactoryWhileStarted() throws Exception {
        List<Object[]> registered = new ArrayList<>();
        // A one-element array, because the lambda can only capture an effectively final variable,
        // yet must record the call.
        boolean[] unregistered = {false};
        ServiceRegistration<?> reg = (ServiceRegistration<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServiceRegistration.class}, (p, m, a) -> {
                    if (m.getName().equals("unregister")) unregistered[0] = true;
                    return null;
                });
        BundleContext ctx = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BundleContext.class}, (p, m, a) -> {
                    if (m.getName().equals("registerService")) {
                        // a is the registerService argument array: index 0 is the class name and
                        // index 1 the service object, as the assertions below read it.
                        registered.add(a);
                        return reg;
                    }
                    return null;
                });

        Activator activator = new Activator();
        activator.start(ctx);
        assertSame(ctx, Activator.getContext());
        assertEquals(1, registered.size());
        assertEquals(IMapperAlgorithmFactory.class.getName(), registered.get(0)[0]);
        IMapperAlgorithmFactory factory = (IMapperAlgorithmFactory) registered.get(0)[1];
        assertInstanceOf(MapperAlgorithmImp.class, factory.getAlgorithm());
        // Each getAlgorithm call must give a new MapperAlgorithmImp, not a cached one.
        assertNotSame(factory.getAlgorithm(), factory.getAlgorithm());

        activator.stop(ctx);
        assertTrue(unregistered[0]);
        assertNull(Activator.getContext());
    }
}
