/*
 * Lays out a flat category list as rows of three categories, each row with an expandable grid of
 * one category's children beneath it. getView binds the three slots of a row from flat indexes
 * 3*row, 3*row+1 and 3*row+2, then wires a click handler for each slot. A tap calls check, which
 * uses the shared gridList and history to decide which row grid is open, then fills that row's
 * grid with the tapped category's child names. Tapping a child starts ProductListActivity with
 * that child's name and id. Recycled rows reuse their GridView, so gridList and bottomList grow
 * only when new row views are inflated.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.bike.ProductListActivity;
import com.bradano.bike.R;
import com.bradano.entity.CategoryChildList;
import com.bradano.entity.CategoryList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter{
	List<CategoryList> mList = new ArrayList<CategoryList>();
	Context context;
	/**
	 * Every row GridView this adapter has bound, each registered once, so check can hide all grids
	 * except the tapped row's.
	 */
	List<GridView> gridList = new ArrayList<GridView>();
	/**
	 * Three indicator views per registered row, added in step with gridList; check sets all of
	 * them GONE on each tap.
	 */
	List<ImageView> bottomList = new ArrayList<ImageView>();
	/**
	 * The 1-based flat location last passed to check. It starts at 0, which no tap produces, so
	 * the first tap always opens its grid.
	 */
	int history = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public CategoryAdapter(Context context,List<CategoryList> mList) {
		super();
		this.context = context;
		this.mList = mList;
	}

	// each row shows up to three categories
	@Override
	public int getCount() {
		// Rounds up: 7 categories give 7/3=2 full rows plus 1, so 3 rows; 6 categories give
		// exactly 2.
		return mList.size()%3==0?mList.size()/3:mList.size()/3+1;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if ( convertView == null ) {
			convertView = LayoutInflater.from(context).inflate( R.layout.item_category , null);
			holder = new Holder();
			holder.category_1 = convertView.findViewById(R.id.category_1);
			holder.category_2 = convertView.findViewById(R.id.category_2);
			holder.category_3 = convertView.findViewById(R.id.category_3);
			holder.category_image = (ImageView) convertView.findViewById(R.id.category_image);
			holder.category_text = (TextView) convertView.findViewById(R.id.category_text);
			holder.category_image2 = (ImageView) convertView.findViewById(R.id.category_image2);
			holder.category_text2 = (TextView) convertView.findViewById(R.id.category_text2);
			holder.category_image3 = (ImageView) convertView.findViewById(R.id.category_image3);
			holder.category_text3 = (TextView) convertView.findViewById(R.id.category_text3);
			holder.category_gridview2 = (GridView) convertView.findViewById(R.id.category_gridview2);
			holder.category_bottom1 = (ImageView) convertView.findViewById(R.id.category_bottom1);
			holder.category_bottom2 = (ImageView) convertView.findViewById(R.id.category_bottom2);
			holder.category_bottom3 = (ImageView) convertView.findViewById(R.id.category_bottom3);
			convertView.setTag( holder );
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Reset a possibly recycled row first: slots 2 and 3, the grid and the indicators start
		// hidden and are reopened only for data this row holds. Slot 1 is not reset because every
		// row has at least one category.
		holder.category_2.setVisibility( View.INVISIBLE );
		holder.category_3.setVisibility( View.INVISIBLE );
		holder.category_gridview2.setVisibility( View.GONE );
		holder.category_bottom1.setVisibility( View.GONE );
		holder.category_bottom2.setVisibility( View.GONE );
		holder.category_bottom3.setVisibility( View.GONE );
		// position*2+position is the row's first flat index, 3*position. On the last row of 7
		// items (row 2), index 6 binds, index 7 is past the end, so get throws; the empty catch
		// stops binding there and slots 2 and 3 stay invisible.
		try {
			if ( mList.get( position * 2 + position ) != null ) {
				// The icon path is appended to a fixed server base, and the loader fetches it into
				// the slot's image with the shared display options.
				imageLoader.displayImage("http://shop.example/" + mList.get( position * 2 + position ).getIcon(),
						holder.category_image, UILApplication.options);
				holder.category_text.setText( mList.get( position * 2 + position ).getGc_name() );
				holder.category_1.setVisibility( View.VISIBLE );
			}
			if ( mList.get( position * 2 + position + 1 ) != null ) {
				imageLoader.displayImage("http://shop.example/" + mList.get( position * 2 + position + 1 ).getIcon(),
						holder.category_image2, UILApplication.options);
				holder.category_text2.setText( mList.get( position * 2 + position + 1 ).getGc_name() );
				holder.category_2.setVisibility( View.VISIBLE );
			}
			if ( mList.get( position * 2 + position + 2 ) != null ) {
				imageLoader.displayImage("http://shop.example/"+mList.get( position * 2 + position + 2 ).getIcon(),
						holder.category_image3, UILApplication.options);
				holder.category_text3.setText( mList.get( position * 2 + position + 2 ).getGc_name() );
				holder.category_3.setVisibility( View.VISIBLE );
			}
		} catch ( Exception e ) {
		}

		// A recycled row brings back the same GridView, so this test keeps each row's grid and its
		// three indicators registered once.
		if ( !gridList.contains( holder.category_gridview2 ) ) {
			gridList.add( holder.category_gridview2 );
			bottomList.add( holder.category_bottom1 );
			bottomList.add( holder.category_bottom2 );
			bottomList.add( holder.category_bottom3 );
		}
		// The listeners capture this call's position and holder, so rebinding a recycled view
		// replaces them with the new row's values.
		holder.category_1.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location passed is 1-based: for row 2, slot 1 it is 2+4+1=7, one more than
				// the flat index 6 used just below; check compares it with history to detect a
				// repeat tap.
				check(holder.category_gridview2, position + position * 2 + 1);
				final List<CategoryChildList> childList = mList.get( position + position * 2 ).getChild_list();
				List<String> childNames = new ArrayList<String>();
				// Names are added in childList order, so a grid item's index equals the childList
				// index read in the item click handler.
				for ( CategoryChildList category : childList ) {
					childNames.add( category.getGc_name() );
				}
				// check has just set every indicator GONE, including this one, before this test
				// runs.
				if ( holder.category_bottom1.getVisibility() == View.VISIBLE) {
					holder.category_bottom1.setVisibility( View.GONE );
				} else {
					holder.category_bottom1.setVisibility( View.VISIBLE );
				}
				// A new adapter is built on every tap, replacing whichever category's children the
				// grid showed before.
				ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context, R.layout.item_category_grid,childNames);
				holder.category_gridview2.setAdapter(mAdapter);
				holder.category_gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int location, long id) {
						// Opens the product list for the tapped child, passing its name as "title"
						// and its gc_id as "code".
						Intent intent = new Intent(context,ProductListActivity.class);
						intent.putExtra("title", childList.get( location ).getGc_name());
						intent.putExtra("code", childList.get( location ).getGc_id());
						context.startActivity(intent);
					}
				});
			}
		});
		holder.category_2.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as slot 1 for the category at flat index 3*position+1, with location
				// 3*position+2.
				check(holder.category_gridview2, position + position * 2 + 2);
				final List<CategoryChildList> childList = mList.get( position + position * 2 + 1 ).getChild_list();
				List<String> childNames = new ArrayList<String>();
				for ( CategoryChildList category : childList ) {
					childNames.add( category.getGc_name() );
				}
				if ( holder.category_bottom2.getVisibility() == View.VISIBLE ) {
					holder.category_bottom2.setVisibility( View.GONE );
				} else {
					holder.category_bottom2.setVisibility( View.VISIBLE );
				}
				ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context, R.layout.item_category_grid,childNames);
				holder.category_gridview2.setAdapter(mAdapter);
				holder.category_gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int location, long id) {
						Intent intent = new Intent(context,ProductListActivity.class);
						intent.putExtra("title", childList.get( location ).getGc_name());
						intent.putExtra("code", childList.get( location ).getGc_id());
						context.startActivity(intent);
					}
				});
			}
		});
		holder.category_3.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow for the third category, flat index 3*position+2, with location
				// 3*position+3.
				check(holder.category_gridview2, position + position * 2 + 3);
				final List<CategoryChildList> childList = mList.get( position + position * 2 + 2 ).getChild_list();
				List<String> childNames = new ArrayList<String>();
				for ( CategoryChildList category : childList ) {
					childNames.add( category.getGc_name() );
				}
				if ( holder.category_bottom3.getVisibility() == View.VISIBLE ) {
					holder.category_bottom3.setVisibility( View.GONE );
				} else {
					holder.category_bottom3.setVisibility( View.VISIBLE );
				}
				ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context, R.layout.item_category_grid,childNames);
				holder.category_gridview2.setAdapter(mAdapter);
				holder.category_gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int location, long id) {
						Intent intent = new Intent(context,ProductListActivity.class);
						intent.putExtra("title", childList.get( location ).getGc_name());
						intent.putExtra("code", childList.get( location ).getGc_id());
						context.startActivity(intent);
					}
				});
			}
		});
		return convertView;
	}
	// shows the given child grid (toggling it when the same category is tapped again) and hides all others
	private void check( GridView grid, int location ){
		// The tapped grid is toggled when location equals the previous tap and shown otherwise;
		// every other grid is hidden, so at most one is open. Example: tapping location 5 twice
		// opens then closes; tapping 5 and then 6 in the same row keeps the grid open while its
		// content changes.
		for ( int i = 0 ; i < gridList.size() ; i++ ) {
			if ( gridList.get( i ) == grid ) {
				if ( location == history ) {
					if ( grid.getVisibility() == View.GONE ) {
						grid.setVisibility( View.VISIBLE );
					} else {
						grid.setVisibility( View.GONE );
					}
				} else {
					grid.setVisibility( View.VISIBLE );
				}
			} else {
				gridList.get( i ).setVisibility( View.GONE );
			}
		}
		// Recorded after the loop so the comparison above sees the previous tap's location.
		history = location;
		// Clears the indicators in all rows; the calling click handler then toggles its own slot's
		// indicator.
		for ( ImageView imageView : bottomList ) {
			imageView.setVisibility( View.GONE );
		}
	}
	/**
	 * Caches one row's view lookups and is stored as the row view's tag.
	 */
	class Holder {
		View category_1, category_2, category_3;
		ImageView category_image, category_image2, category_image3;
		TextView category_text, category_text2, category_text3;
		GridView category_gridview2;
		ImageView category_bottom1,category_bottom2,category_bottom3;
	}
}
