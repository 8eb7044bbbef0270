/*
 * Turns node and photo objects into the JSON strings that the node calls send. filterPhotos
 * narrows a photo list to the entries that carry an upload key, a video key or a server photo id.
 * buildNodeJson writes a new Node with a photo list, toJson writes an edited WMNode, and
 * buildSharerJson writes a bare array of node ids. Each method builds fresh JSONObject and
 * JSONArray instances, so no state is shared and the calls can come in any order. A JSONException
 * is rethrown unchecked as IllegalStateException.
 */
package com.norvilia.loveyou.utils;

import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.model.WMPhoto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON texts the node calls send: "json" of NODE_BUILD / NODE_EDIT and "node_json" of the shares.
 */
public class NodeJsonUtils {

    /** The items that went up to storage (a photo key, a video or audio key, or a server id), in their order; the reply's photos follow it. */
    public static List<Photo> filterPhotos(List<Photo> photos) {
        // A new list is returned in every case, so the caller's list is never changed; a null
        // input gives an empty list.
        List<Photo> result = new ArrayList<>();
        if (photos == null) return result;
        for (Photo photo : photos) {
            // Null entries are dropped, and so is a photo whose key, video key and photo id are
            // all empty or null. Any one filled field keeps the photo: for example, a photo with
            // only a server photo id passes.
            if (photo != null && (!StringUtils.isEmptyOrNull(photo.getKey()) || !StringUtils.isEmptyOrNull(photo.getVideo_key())
                    || !StringUtils.isEmptyOrNull(photo.getPhoto_id()))) {
                result.add(photo);
            }
        }
        return result;
    }

    /** A new node with its uploaded photos. */
    public static String buildNodeJson(Node node, List<Photo> photos) {
        // JSONObject.put declares a checked JSONException, for example on a non-finite double such
        // as a NaN latitude; it is wrapped so that callers need no try block.
        try {
            JSONObject json = new JSONObject();
            // node must be non-null. A null value given to put removes the key instead of writing
            // JSON null, so an unset address is left out of the JSON entirely.
            json.put("content", node.getContent());
            json.put("lat", node.getLat());
            json.put("lon", node.getLon());
            json.put("address", node.getAddress());
            json.put("deviceToken", node.getDevice_token());
            json.put("timestamp", node.getTimestamp());
            JSONArray array = new JSONArray();
            // The photos key is written every time, as an empty array when photos is null.
            if (photos != null) {
                // Every element is written in list order with nothing skipped, so the elements
                // must be non-null; filterPhotos gives such a list.
                for (Photo photo : photos) {
                    JSONObject p = new JSONObject();
                    p.put("key", photo.getKey());
                    p.put("videoKey", photo.getVideo_key());
                    p.put("format", photo.getFormat());
                    p.put("position", photo.getPosition());
                    p.put("cameraDate", photo.getTake_time());
                    p.put("deviceToken", photo.getDevice_token());
                    p.put("type", photo.getType());
                    p.put("weight", photo.getWidth());
                    p.put("height", photo.getHeight());
                    p.put("size", photo.getSize());
                    array.put(p);
                }
            }
            json.put("photos", array);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An edited node: its server id, text and the full new photo list. */
    public static String toJson(WMNode node) {
        // node must be non-null. A JSONException is wrapped the same way as in buildNodeJson.
        try {
            JSONObject json = new JSONObject();
            json.put("nodeId", node.nodeId);
            json.put("content", node.content);
            JSONArray array = new JSONArray();
            if (node.photos != null) {
                for (WMPhoto photo : node.photos) {
                    JSONObject p = new JSONObject();
                    p.put("photoId", photo.photoId);
                    // A photo with an empty or null upload key sends its photoAddr under "key"
                    // instead. For example, key "" with photoAddr filled writes photoAddr as the
                    // key.
                    p.put("key", StringUtils.isEmptyOrNull(photo.key) ? photo.photoAddr : photo.key);
                    p.put("videoKey", photo.videoKey);
                    p.put("format", photo.format);
                    p.put("position", photo.position);
                    p.put("cameraDate", photo.cameraDate);
                    p.put("deviceToken", photo.deviceToken);
                    p.put("type", photo.type);
                    p.put("weight", photo.weight);
                    p.put("height", photo.height);
                    p.put("size", photo.size);
                    array.put(p);
                }
            }
            json.put("photos", array);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nodes already on the server, named by id, for the share calls. */
    public static String buildSharerJson(List<Node> nodes) {
        // Writes a JSON array of one-key objects. For example, nodes with ids a1 and b2 give
        // [{"nodeId":"a1"},{"nodeId":"b2"}], and a null list gives [].
        try {
            JSONArray array = new JSONArray();
            if (nodes != null) {
                for (Node node : nodes) {
                    // Null nodes and nodes without a server id are skipped, so the array can be
                    // shorter than the input list.
                    if (node == null || StringUtils.isEmptyOrNull(node.getNode_id())) continue;
                    array.put(new JSONObject().put("nodeId", node.getNode_id()));
                }
            }
            return array.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
