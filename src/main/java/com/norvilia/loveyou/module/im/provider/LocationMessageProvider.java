/*
 * Shows location messages using the binding of LocationItemProvider, and builds their summary text
 * from the address and coordinates. Tapping the row rebuilds a Location from the message and
 * starts MapActivity with it. The conversion to IMLocationMessage is done again at tap time, so
 * the click uses the message bound last.
 */
package com.norvilia.loveyou.module.im.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.model.message.IMLocationMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.item.LocationItemProvider;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.map.MapActivity;

public class LocationMessageProvider extends LocationItemProvider {

  private static final String TAG = ImageMessageProvider.class.getSimpleName();

  public LocationMessageProvider(Context context, UIMessage message) {
    super(context, message);
    Logger.logDebugTagged(TAG, "LocationMessageProvider is created");
  }

  @Override
  public Spannable getContentSummary(Message message) {
    IMLocationMessage location = messageTo(message);
    // Address followed by bracketed coordinates, e.g. address "Park", latitude 31.2, longitude
    // 121.5 gives "Park[31.2,121.5]".
    return new SpannableString(location.getAddress()+"["+location.getLatitude()+","+location.getLongitude()+"]");
  }

  @Override
  public void onBindView(View view, final int position, final Message message) {
    super.onBindView(view, position, message);
    // The listener is replaced on each bind so recycled rows open the right place.
    getEventView(view).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IMLocationMessage locationMessage = messageTo(message);
        Location location = new Location();
        location.setAddress(locationMessage.getAddress());
        // Latitude is passed first, as LatLng expects.
        location.setLatLng(new LatLng(locationMessage.getLatitude(), locationMessage.getLongitude()));
        Intent intent = new Intent(getContext(), MapActivity.class);
        intent.putExtra("type", 0);
        // putExtra takes the Location as an extra, so Location must be Parcelable or Serializable.
        intent.putExtra("location", location);
        getContext().startActivity(intent);
      }
    });
  }
}
