/*
 * Implements a component factory that picks one of five static creation calls by the type fixed at
 * construction and returns whatever that call builds from the given container. Because the type is
 * final, each instance always produces the same kind of result, and the container is handed on
 * without being read here.
 */
package components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class RegistrarComponentFactory implements ComponentFactory {
    // Selects which registrar creates the component.
    public final int type;

    public RegistrarComponentFactory(int i) {
        this.type = i;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        switch (this.type) {
            case 0:
                return TransportRegistrar.a(componentContainer);
            case 1:
                return DefaultHeartBeatController.b(componentContainer);
            case 2:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            case 3:
                return FirebaseMessagingRegistrar.a(componentContainer);
            // Types 4 and above, and any negative type, all fall through to this last call.
            default:
                return DefaultUserAgentPublisher.a(componentContainer);
        }
    }
}
