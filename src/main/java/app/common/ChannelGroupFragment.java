/*
 * Displays one channel group as a grid and opens a channel's schedule when a cell is tapped. The
 * group arrives as a parcelable list under the "object" argument, which the category pager adapter
 * sets in getItem. onCreateView unpacks it, hands it to ChannelListAdapter2 and keeps it for the
 * click listener.
 */
package app.common;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalleren.melronia.CanalePalinsestoActivity;
import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.ListaCanali;

public class ChannelGroupFragment extends Fragment {

    public ChannelGroupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_channel_group, container, false);
        Bundle bundle = this.getArguments();

        // The fragment can only be used when it was created with arguments holding "object".
        final ListaCanali channels = (ListaCanali) bundle.getParcelable( "object");
        GridView gridView = (GridView) rootView.findViewById(R.id.grid);
        gridView.setAdapter(new ChannelListAdapter2( getActivity(), channels));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent( getActivity(), CanalePalinsestoActivity.class );
                // The grid's adapter wraps this same list, so a cell's position indexes straight
                // into it.
                intent.putExtra("idCanale", channels.get(position).getId());
                startActivity( intent );
            }
        });
        return rootView;

    }
}
