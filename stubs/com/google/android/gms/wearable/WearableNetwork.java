// Part of the stand-in for Play Services' Wearable API: the link between the two nodes of a
// paired phone and watch, both running in this one process (one link per application).
//
// A GoogleApiClient is on the watch node when the activity or service it was built with belongs
// to the watch app (its class is in the watch app's package), else on the phone node. A message
// sent to a node reaches the MessageListeners added on that node (on the main thread) and the
// node's WearableListenerServices (bound with BIND_LISTENER, called on their own thread). A data
// item put by either node gets the uri wear://NODE/PATH and its change reaches the listeners
// and listener services of both nodes; its assets are kept by digest for getFdForAsset. A node
// advertises the capabilities its app declares: the app resources (string array
// android_wear_capabilities) are the phone app's, and the watch app declares none.
package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class WearableNetwork {
    private static final String TAG = "Wearable";

    /** Classes of the watch app; everything else in the process is the phone app. */
    static final String WATCH_APP_PACKAGE = "com.dalrevio.flightradar24wear.";

    static final int API_NOT_CONNECTED = 17;
    static final int TARGET_NODE_NOT_CONNECTED = 4000;
    static final int ASSET_UNAVAILABLE = 4005;

    static final NodeImpl PHONE = new NodeImpl("phone-node", "Phone");
    static final NodeImpl WATCH = new NodeImpl("watch-node", "Watch");
    private static final List<NodeImpl> NODES = Arrays.asList(PHONE, WATCH);

    private static final Map<Context, WearableNetwork> networks = new WeakHashMap<>();

    private final Context app;
    private final Map<NodeImpl, List<MessageApi.MessageListener>> messageListeners = new HashMap<>();
    private final Map<NodeImpl, List<DataApi.DataListener>> dataListeners = new HashMap<>();
    private final Map<String, byte[]> assetStore = new HashMap<>();
    private final Map<ComponentName, ServiceLink> serviceLinks = new HashMap<>();
    private final AtomicInteger requestIds = new AtomicInteger();

    private WearableNetwork(Context app) {
        this.app = app;
        for (NodeImpl node : NODES) {
            messageListeners.put(node, new ArrayList<MessageApi.MessageListener>());
            dataListeners.put(node, new ArrayList<DataApi.DataListener>());
        }
    }

    static synchronized WearableNetwork of(GoogleApiClient client) {
        Context app = client.getContext().getApplicationContext();
        if (app == null) {
            app = client.getContext();
        }
        WearableNetwork network = networks.get(app);
        if (network == null) {
            network = new WearableNetwork(app);
            networks.put(app, network);
        }
        return network;
    }

    static NodeImpl nodeOf(GoogleApiClient client) {
        Context owner = client.getOwnerContext();
        return nodeOfClass(owner.getClass().getName());
    }

    static NodeImpl nodeOfClass(String className) {
        return className.startsWith(WATCH_APP_PACKAGE) ? WATCH : PHONE;
    }

    static NodeImpl nodeById(String nodeId) {
        for (NodeImpl node : NODES) {
            if (node.getId().equals(nodeId)) {
                return node;
            }
        }
        return null;
    }

    private static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private Set<String> capabilitiesOf(NodeImpl node) {
        Set<String> names = new LinkedHashSet<>();
        if (node == PHONE) {
            Resources res = app.getResources();
            int id = res.getIdentifier("android_wear_capabilities", "array", app.getPackageName());
            if (id != 0) {
                names.addAll(Arrays.asList(res.getStringArray(id)));
            }
        }
        return names;
    }

    private <T> List<T> snapshot(Map<NodeImpl, List<T>> listeners, NodeImpl node) {
        synchronized (listeners) {
            return new ArrayList<>(listeners.get(node));
        }
    }

    private <T> void addTo(Map<NodeImpl, List<T>> listeners, NodeImpl node, T listener) {
        synchronized (listeners) {
            List<T> list = listeners.get(node);
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    private <T> void removeFrom(Map<NodeImpl, List<T>> listeners, NodeImpl node, T listener) {
        synchronized (listeners) {
            listeners.get(node).remove(listener);
        }
    }

    private interface ServiceCall {
        void call(WearableListenerService service);
    }

    /** Runs on the main thread: binds the node's listener services (once) and hands them the call. */
    private void callListenerServices(NodeImpl node, ServiceCall call) {
        Intent query = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(query, 0);
        for (ResolveInfo info : found) {
            if (info.serviceInfo == null || nodeOfClass(info.serviceInfo.name) != node) {
                continue;
            }
            ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            ServiceLink link = serviceLinks.get(component);
            if (link == null) {
                link = new ServiceLink(component);
                serviceLinks.put(component, link);
                Intent bind = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION).setComponent(component);
                if (!app.bindService(bind, link, Context.BIND_AUTO_CREATE)) {
                    Log.w(TAG, "Listener service " + component + " could not be bound");
                    serviceLinks.remove(component);
                    continue;
                }
            }
            link.call(call);
        }
    }

    /**
     * Keeps a listener service bound once it was first needed, as long as the application lives,
     * so that work it starts for one message can still answer later.
     */
    private final class ServiceLink implements ServiceConnection {
        private final ComponentName component;
        private final List<ServiceCall> pending = new ArrayList<>();
        private WearableListenerService service;

        ServiceLink(ComponentName component) {
            this.component = component;
        }

        void call(ServiceCall call) {
            if (service != null) {
                call.call(service);
            } else {
                pending.add(call);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof WearableListenerService.ListenerBinder) {
                service = ((WearableListenerService.ListenerBinder) binder).getService();
                for (ServiceCall call : pending) {
                    call.call(service);
                }
            } else {
                // Under Robolectric a service of the app is only really bound with the system
                // property robolectric.bindRealServices=true.
                Log.w(TAG, "Listener service " + component + " gave no listener binder; its calls are dropped");
                serviceLinks.remove(component);
            }
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            serviceLinks.remove(component);
        }
    }

    static final class NodeImpl implements Node {
        private final String id;
        private final String displayName;

        NodeImpl(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public boolean isNearby() {
            // Always true in this stub, while Play Services reports false for a node it reaches
            // only through the cloud.
            return true;
        }

        @Override
        public String toString() {
            return "Node{" + displayName + ", id=" + id + "}";
        }
    }

    private static final class MessageEventImpl implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        MessageEventImpl(int requestId, String path, byte[] data, String sourceNodeId) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data == null ? null : data.clone();
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }

        @Override
        public String toString() {
            return "MessageEvent{" + path + " from " + sourceNodeId + ", " + (data == null ? 0 : data.length) + " bytes}";
        }
    }

    private static final class DataItemImpl implements DataItem {
        private final Uri uri;
        private final byte[] data;
        private final Map<String, Asset> assets;

        DataItemImpl(Uri uri, byte[] data, Map<String, Asset> assets) {
            this.uri = uri;
            this.data = data;
            this.assets = Collections.unmodifiableMap(assets);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data == null ? null : data.clone();
        }

        @Override
        public Map<String, Asset> getAssets() {
            return assets;
        }

        @Override
        public String toString() {
            return "DataItem{" + uri + ", assets=" + assets.keySet() + "}";
        }
    }

    private static final class DataEventImpl implements DataEvent {
        private final int type;
        private final DataItem item;

        DataEventImpl(int type, DataItem item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public String toString() {
            return "DataEvent{" + (type == TYPE_CHANGED ? "changed" : "deleted") + ", " + item + "}";
        }
    }

    static final class Messages implements MessageApi {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            if (!client.isConnected()) {
                return new PendingResult<SendMessageResult>(new SendResult(new Status(API_NOT_CONNECTED, "API_NOT_CONNECTED"), UNKNOWN_REQUEST_ID));
            }
            final WearableNetwork network = of(client);
            final NodeImpl target = nodeById(nodeId);
            if (target == null) {
                return new PendingResult<SendMessageResult>(new SendResult(new Status(TARGET_NODE_NOT_CONNECTED, "TARGET_NODE_NOT_CONNECTED"), UNKNOWN_REQUEST_ID));
            }
            final MessageEvent event = new MessageEventImpl(network.requestIds.incrementAndGet(), path,
                    data == null ? null : data.clone(), nodeOf(client).getId());
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    for (MessageListener listener : network.snapshot(network.messageListeners, target)) {
                        listener.onMessageReceived(event);
                    }
                    network.callListenerServices(target, new ServiceCall() {
                        @Override
                        public void call(WearableListenerService service) {
                            service.dispatchMessage(event);
                        }
                    });
                }
            });
            return new PendingResult<SendMessageResult>(new SendResult(Status.SUCCESS, event.getRequestId()));
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
            WearableNetwork network = of(client);
            network.addTo(network.messageListeners, nodeOf(client), listener);
            return new PendingResult<Status>(Status.SUCCESS);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
            WearableNetwork network = of(client);
            network.removeFrom(network.messageListeners, nodeOf(client), listener);
            return new PendingResult<Status>(Status.SUCCESS);
        }

        private static final class SendResult implements SendMessageResult {
            private final Status status;
            private final int requestId;

            SendResult(Status status, int requestId) {
                this.status = status;
                this.requestId = requestId;
            }

            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public int getRequestId() {
                return requestId;
            }
        }
    }

    static final class Data implements DataApi {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            final WearableNetwork network = of(client);
            Uri uri = new Uri.Builder().scheme("wear").authority(nodeOf(client).getId()).path(request.getPath()).build();
            Map<String, Asset> assets = new LinkedHashMap<>();
            for (Map.Entry<String, Asset> e : request.getAssets().entrySet()) {
                Asset asset = e.getValue();
                if (asset.getData() != null) {
                    synchronized (network.assetStore) {
                        network.assetStore.put(asset.getDigest(), asset.getData());
                    }
                }
                assets.put(e.getKey(), Asset.createFromDigest(asset.getDigest()));
            }
            final DataItem item = new DataItemImpl(uri, request.getData() == null ? null : request.getData().clone(), assets);
            // Every put sends a change event to both nodes, even when the path, bytes and assets
            // match the item already there; Play Services sends no event when the content has not
            // changed.
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    for (NodeImpl node : NODES) {
                        for (DataListener listener : network.snapshot(network.dataListeners, node)) {
                            listener.onDataChanged(changed(item));
                        }
                        network.callListenerServices(node, new ServiceCall() {
                            @Override
                            public void call(WearableListenerService service) {
                                service.dispatchDataChanged(changed(item));
                            }
                        });
                    }
                }
            });
            return new PendingResult<DataItemResult>(new ItemResult(Status.SUCCESS, item));
        }

        private static DataEventBuffer changed(DataItem item) {
            return new DataEventBuffer(Collections.<DataEvent>singletonList(new DataEventImpl(DataEvent.TYPE_CHANGED, item)));
        }

        @Override
        public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
            WearableNetwork network = of(client);
            byte[] bytes = asset.getData();
            if (bytes == null) {
                synchronized (network.assetStore) {
                    bytes = network.assetStore.get(asset.getDigest());
                }
            }
            if (bytes == null) {
                return new PendingResult<GetFdForAssetResult>(new AssetResult(new Status(ASSET_UNAVAILABLE, "ASSET_UNAVAILABLE"), null));
            }
            return new PendingResult<GetFdForAssetResult>(new AssetResult(Status.SUCCESS, bytes));
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            WearableNetwork network = of(client);
            network.addTo(network.dataListeners, nodeOf(client), listener);
            return new PendingResult<Status>(Status.SUCCESS);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
            WearableNetwork network = of(client);
            network.removeFrom(network.dataListeners, nodeOf(client), listener);
            return new PendingResult<Status>(Status.SUCCESS);
        }

        private static final class ItemResult implements DataItemResult {
            private final Status status;
            private final DataItem item;

            ItemResult(Status status, DataItem item) {
                this.status = status;
                this.item = item;
            }

            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public String toString() {
                return "DataItemResult{" + status + ", " + item + "}";
            }
        }

        private static final class AssetResult implements GetFdForAssetResult {
            private final Status status;
            private final byte[] bytes;

            AssetResult(Status status, byte[] bytes) {
                this.status = status;
                this.bytes = bytes;
            }

            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public InputStream getInputStream() {
                return bytes == null ? null : new ByteArrayInputStream(bytes);
            }
        }
    }

    static final class Capabilities implements CapabilityApi {
        @Override
        public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, final String capability, int nodeFilter) {
            WearableNetwork network = of(client);
            // Both nodes are always connected and nearby, so every filter finds the same nodes.
            final Set<Node> nodes = new LinkedHashSet<>();
            for (NodeImpl node : NODES) {
                if (network.capabilitiesOf(node).contains(capability)) {
                    nodes.add(node);
                }
            }
            final CapabilityInfo info = new CapabilityInfo() {
                @Override
                public String getName() {
                    return capability;
                }

                @Override
                public Set<Node> getNodes() {
                    return Collections.unmodifiableSet(nodes);
                }
            };
            return new PendingResult<GetCapabilityResult>(new GetCapabilityResult() {
                @Override
                public CapabilityInfo getCapability() {
                    return info;
                }

                @Override
                public Status getStatus() {
                    return Status.SUCCESS;
                }
            });
        }
    }
}
