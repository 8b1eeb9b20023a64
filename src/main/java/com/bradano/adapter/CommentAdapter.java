/*
 * Binds review entries to rows showing the reviewer name, a formatted time, the review text and
 * three score groups of five indicator images each. getView looks up all fifteen images once per
 * inflated view and, on every bind, groups them into three lists of five, hides them all, then
 * shows as many in each group as the matching score.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.Comment;
import com.bradano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	Context context;
	List<Comment> mList = new ArrayList<Comment>();
	public CommentAdapter( Context context, List<Comment> comment) {
		super();
		this.context = context;
		mList = comment;
	}
	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if ( convertView == null ) {
			convertView = LayoutInflater.from(context).inflate( R.layout.item_comment , null );
			holder = new Holder();
			holder.shop_comment_name = (TextView)convertView.findViewById(R.id.shop_comment_name);
			holder.shop_comment_time = (TextView)convertView.findViewById(R.id.shop_comment_time);
			holder.shop_comment_content = (TextView)convertView.findViewById(R.id.shop_comment_content);
			holder.shop_comment_image_1 = (ImageView)convertView.findViewById(R.id.shop_comment_image_1);
			holder.shop_comment_image_2 = (ImageView)convertView.findViewById(R.id.shop_comment_image_2);
			holder.shop_comment_image_3 = (ImageView)convertView.findViewById(R.id.shop_comment_image_3);
			holder.shop_comment_image_4 = (ImageView)convertView.findViewById(R.id.shop_comment_image_4);
			holder.shop_comment_image_5 = (ImageView)convertView.findViewById(R.id.shop_comment_image_5);
			holder.shop_comment_image_6 = (ImageView)convertView.findViewById(R.id.shop_comment_image_6);
			holder.shop_comment_image_7 = (ImageView)convertView.findViewById(R.id.shop_comment_image_7);
			holder.shop_comment_image_8 = (ImageView)convertView.findViewById(R.id.shop_comment_image_8);
			holder.shop_comment_image_9 = (ImageView)convertView.findViewById(R.id.shop_comment_image_9);
			holder.shop_comment_image_10 = (ImageView)convertView.findViewById(R.id.shop_comment_image_10);
			holder.shop_comment_image_11 = (ImageView)convertView.findViewById(R.id.shop_comment_image_11);
			holder.shop_comment_image_12 = (ImageView)convertView.findViewById(R.id.shop_comment_image_12);
			holder.shop_comment_image_13 = (ImageView)convertView.findViewById(R.id.shop_comment_image_13);
			holder.shop_comment_image_14 = (ImageView)convertView.findViewById(R.id.shop_comment_image_14);
			holder.shop_comment_image_15 = (ImageView)convertView.findViewById(R.id.shop_comment_image_15);
			convertView.setTag( holder );
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The groups are rebuilt on every bind: images 1 to 5 for score1, 6 to 10 for score2 and
		// 11 to 15 for score3.
		List<ImageView> mList1 = new ArrayList<ImageView>();
		List<ImageView> mList2 = new ArrayList<ImageView>();
		List<ImageView> mList3 = new ArrayList<ImageView>();
		mList1.add( holder.shop_comment_image_1 );
		mList1.add( holder.shop_comment_image_2 );
		mList1.add( holder.shop_comment_image_3 );
		mList1.add( holder.shop_comment_image_4 );
		mList1.add( holder.shop_comment_image_5 );
		mList2.add( holder.shop_comment_image_6 );
		mList2.add( holder.shop_comment_image_7 );
		mList2.add( holder.shop_comment_image_8 );
		mList2.add( holder.shop_comment_image_9 );
		mList2.add( holder.shop_comment_image_10 );
		mList3.add( holder.shop_comment_image_11 );
		mList3.add( holder.shop_comment_image_12 );
		mList3.add( holder.shop_comment_image_13 );
		mList3.add( holder.shop_comment_image_14 );
		mList3.add( holder.shop_comment_image_15 );
		// Hide all fifteen first, since a recycled row may still show a higher score from its
		// previous entry.
		for ( ImageView imageView : mList1 ) {
			imageView.setVisibility( View.GONE );
		}
		for ( ImageView imageView : mList2 ) {
			imageView.setVisibility( View.GONE );
		}
		for ( ImageView imageView : mList3 ) {
			imageView.setVisibility( View.GONE );
		}
		// Shows the first score images of each group, so a score of 3 shows images 1 to 3. Scores
		// must be within 0 to 5: a value above 5 indexes past the five views and throws
		// IndexOutOfBoundsException, while 0 or less shows none.
		for ( int i = 0 ; i < mList.get( position ).getScore1() ; i++ ) {
			mList1.get( i ).setVisibility( View.VISIBLE );
		}
		for ( int i = 0 ; i < mList.get( position ).getScore2() ; i++ ) {
			mList2.get( i ).setVisibility( View.VISIBLE );
		}
		for ( int i = 0 ; i < mList.get( position ).getScore3() ; i++ ) {
			mList3.get( i ).setVisibility( View.VISIBLE );
		}
		// Keeps the text before the last '@': "x@y" becomes "x", and a name with no '@' is shown
		// whole.
		String memberName = mList.get( position ).getMember_name();
		int atIndex = memberName.lastIndexOf('@');
		holder.shop_comment_name.setText( atIndex >= 0 ? memberName.substring(0, atIndex) : memberName );
		// add_time must be a decimal string that fits a long, or Long.parseLong throws
		// NumberFormatException; the parsed number is formatted by Utils.getStringFromLong.
		holder.shop_comment_time.setText( Utils.getStringFromLong( Long.parseLong( mList.get(position).getAdd_time()) ));
		holder.shop_comment_content.setText( mList.get(position).getContent() );
		return convertView;
	}

	static class Holder {
		TextView shop_comment_name,shop_comment_time,shop_comment_content;
		ImageView shop_comment_image_1,shop_comment_image_2,shop_comment_image_3,shop_comment_image_4,
				shop_comment_image_5,shop_comment_image_6,shop_comment_image_7,shop_comment_image_8,shop_comment_image_9,
				shop_comment_image_10,shop_comment_image_11,shop_comment_image_12,shop_comment_image_13,shop_comment_image_14,
				shop_comment_image_15;
	}
}
