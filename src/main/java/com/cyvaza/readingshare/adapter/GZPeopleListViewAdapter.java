/*
 * Binds a list of first-level comments to list rows. Each row shows the author's avatar, nickname
 * and star level, the book title, a reading-state button, the time, the comment text, a praise
 * count and the comment's nested replies. The myself string chosen by the caller picks one of
 * three display modes, which hide or show the delete, reading-state and avatar controls. Most
 * tappable views share MyClickListener and carry their row position as an Integer tag, so the
 * caller's myOnClick decides what each tap does; reply lines instead start CommentActivity
 * themselves or show a dialog through showProgress. The first two replies always show, and the
 * rest sit in a collapsed block that a per-row toggle expands.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.GZPeopleListViewBean;
import com.cyvaza.readingshare.gz.CommentActivity;
import com.cyvaza.readingshare.tools.ImageDownloader;
import com.cyvaza.readingshare.tools.ShuoMClickableSpan;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.util.List;

/**
 * Holds the caller's list by reference, so getCount and every bind read its current contents;
 * changes reach the screen after notifyDataSetChanged, as with any BaseAdapter.
 */
public class GZPeopleListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<GZPeopleListViewBean> list;
	private Activity activity;
	private MyClickListener mListener;
	/**
	 * Built the same way as layoutInflater; layoutInflater inflates the row layouts and this one
	 * inflates the reply items.
	 */
	private final LayoutInflater inflater;
	private ImageDownloader mImageDownloader;
	private String userId;
	/**
	 * One of three mode strings compared in getView; any other value skips all mode-specific
	 * visibility changes.
	 */
	private String myself;
	/**
	 * Read only for the stored screen size that sizes the dialog in showProgress.
	 */
	private SharedPreferences preferences;
	/**
	 * The dialog last shown by showProgress, kept so the next call can cancel it before building a
	 * new one.
	 */
	private HasSubscribeFailDialog mHasSubscribeFailDialog;

	/**
	 * Keeps the list by reference and opens the shared preferences file named ReadingShare in
	 * private mode; nothing is inflated until getView runs.
	 */
	public GZPeopleListViewAdapter(Activity activity,
			List<GZPeopleListViewBean> list_gz, MyClickListener mListener, String userId, String myself) {
		this.activity = activity;
		this.list = list_gz;
		this.layoutInflater = LayoutInflater.from(activity);
		this.mListener = mListener;
		this.inflater = LayoutInflater.from(activity);
		this.userId = userId;
		this.myself = myself;//记录从哪个activity添加的
		preferences = activity.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
	}

	/**
	 * Turns a click into myOnClick(position, view) by reading the view's tag, so every view given
	 * this listener must first get an Integer tag; a missing tag makes the unboxing throw a
	 * NullPointerException. getView sets the tag right next to each setOnClickListener call for
	 * this reason.
	 */
	public abstract static class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}

	@Override
	public int getCount() {
		// One row per bean in the caller's list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean; a caller that needs the bean must
		// index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// An item's id is just its index, so the id changes when items shift.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 每次都重新生成行视图, 因为下面的二重评论会被追加到行里
		if (true) {
			// Because the layout is freshly inflated, any property that a branch below leaves
			// unset keeps the layout's default rather than a value from another row.
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.gzcomment_listview_item, null);
			holder.gz_first_item_img = (CircularImage) convertView.findViewById(R.id.gz_first_item_img);
			holder.gz_first_item_name = convertView.findViewById(R.id.gz_first_item_name);
			holder.gz_first_item_nickname = (TextView) convertView.findViewById(R.id.gz_first_item_nickname);
			holder.gz_first_item_sl_img = (ImageView) convertView.findViewById(R.id.gz_first_item_sl_img);
			holder.gz_first_item_star = (ImageView) convertView.findViewById(R.id.gz_first_item_star);
			holder.gz_first_item_bookname = (TextView) convertView.findViewById(R.id.gz_first_item_bookname);
			holder.gz_first_item_hasRead_btn = (TextView) convertView.findViewById(R.id.gz_first_item_hasRead_btn);
			holder.gz_first_item_commentTime = (TextView) convertView.findViewById(R.id.gz_first_item_commentTime);
			holder.gz_first_item_comment = (TextView) convertView.findViewById(R.id.gz_first_item_comment);
			holder.gz_first_item_ckqw = (TextView) convertView.findViewById(R.id.gz_first_item_ckqw);
			holder.gz_first_item_share_btn = convertView.findViewById(R.id.gz_first_item_share_btn);
			holder.gz_first_item_share = (ImageView) convertView.findViewById(R.id.gz_first_item_share);
			holder.gz_first_item_pinlun = (TextView) convertView.findViewById(R.id.gz_first_item_pinlun);
			holder.gz_first_item_praise_btn = convertView.findViewById(R.id.gz_first_item_praise_btn);
			holder.gz_first_item_praiseNumber = (TextView) convertView.findViewById(R.id.gz_first_item_praiseNumber);
			// 点赞图片
			holder.gz_first_item_praiseNumber_img = (ImageView) convertView.findViewById(R.id.gz_first_item_praiseNumber_img);

			// 删除评论
			holder.gz_first_item_delete =  (TextView) convertView.findViewById(R.id.gz_first_item_delete);
			holder.gzcomment_second_relative_down = convertView.findViewById(R.id.gzcomment_second_relative_down);
			// 下拉评论的按钮
			holder.gzcomment_second_relative_down_img = (ImageView) convertView.findViewById(R.id.gzcomment_second_relative_down_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// In this mode sl_img is hidden when the row's member id equals userId, and delete is
		// always hidden.
		if(myself.equals("FragmentGZ")) {
			if (userId.equals(list.get(position).getMemberId())) {
				holder.gz_first_item_sl_img.setVisibility(View.GONE);
			} else {
				holder.gz_first_item_sl_img.setVisibility(View.VISIBLE);

			}
			// 不显示删除按钮
			holder.gz_first_item_hasRead_btn.setVisibility(View.VISIBLE);
			holder.gz_first_item_delete.setVisibility(View.GONE);

			// 已点赞的显示已点赞,没点赞的显示没点赞
			if(list.get(position).getIsLike().equals("0")){
				// Reached when isLike is 0, while 1 picks the praised icon; any other value leaves
				// the layout's icon. The same test repeats in the other two modes.
				holder.gz_first_item_praiseNumber_img.setBackgroundResource(R.drawable.praisenumber_img);
			}else if(list.get(position).getIsLike().equals("1")){
				holder.gz_first_item_praiseNumber_img.setBackgroundResource(R.drawable.praisenumber_down_img);
			}
		}else  if(myself.equals("FragmentBook")) {
			// 我的书单 不显示已读按钮
			holder.gz_first_item_hasRead_btn.setVisibility(View.GONE);

			// 我的书单 显示删除按钮
			holder.gz_first_item_delete.setVisibility(View.VISIBLE);
			// This mode also hides the name block and the avatar, and it shows delete on every row
			// regardless of who wrote it.
			holder.gz_first_item_name.setVisibility(View.GONE);
			holder.gz_first_item_img.setVisibility(View.GONE);
			if(list.get(position).getIsLike().equals("0")){
				holder.gz_first_item_praiseNumber_img.setBackgroundResource(R.drawable.praisenumber_img);
			}else if(list.get(position).getIsLike().equals("1")){
				holder.gz_first_item_praiseNumber_img.setBackgroundResource(R.drawable.praisenumber_down_img);
			}
		}else  if(myself.equals("GoodPeopleDetailActivity")) {

			// 不显示已读按钮
			holder.gz_first_item_hasRead_btn.setVisibility(View.GONE);
			// 已点赞的显示已点赞,没点赞的显示没点赞
			if(list.get(position).getIsLike().equals("0")){
				holder.gz_first_item_praiseNumber_img.setBackgroundResource(R.drawable.praisenumber_img);
			}else if(list.get(position).getIsLike().equals("1")){
				holder.gz_first_item_praiseNumber_img.setBackgroundResource(R.drawable.praisenumber_down_img);
			}

			// 如果不是我的评论 不显示删除按钮
			if (userId.equals(list.get(position).getMemberId())) {
				// Delete appears only on rows whose member id equals userId, so only the viewer's
				// own comments show it.
				holder.gz_first_item_delete.setVisibility(View.VISIBLE);
			} else {
				holder.gz_first_item_delete.setVisibility(View.GONE);

			}
		}
		// Uri.getHost returns null for a value without a scheme and authority, such as a bare
		// path, so such avatars get the default picture with no network request. Otherwise the
		// Volley loader fetches the URL and shows the same default picture while loading and on
		// error.
		if (Uri.parse(list.get(position).getAvatar()).getHost() == null) {
			holder.gz_first_item_img
					.setBackgroundResource(R.drawable.hy_mr_picture);
		} else {
			// 单张图片加载
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.gz_first_item_img, R.drawable.hy_mr_picture,
					R.drawable.hy_mr_picture);

			MySingleton.getInstance(activity.getApplicationContext())
					.getImageLoader().get(list.get(position).getAvatar(), listener);
		}
		//添加点击事件
		holder.gz_first_item_img.setOnClickListener(mListener);
		// The avatar, sl_img, book title, share, reply, delete and praise views all route to
		// mListener with the row position as their tag, and so do the reading-state and expand
		// views when they are shown.
		holder.gz_first_item_img.setTag(position);
		
		holder.gz_first_item_nickname.setText(list.get(position).getNickName());
		holder.gz_first_item_sl_img.setOnClickListener(mListener);
		holder.gz_first_item_sl_img.setTag(position);
		// Empty or 0 hides the star but keeps its space (INVISIBLE, not GONE); 1 to 5 pick the
		// matching drawable, so 3 shows star_three, and any other value leaves the layout's
		// default.
		if(list.get(position).getLevelType().equals("")) {
			holder.gz_first_item_star.setVisibility(View.INVISIBLE);
		}else if(list.get(position).getLevelType().equals("0")){
			holder.gz_first_item_star.setVisibility(View.INVISIBLE);
		}else if(list.get(position).getLevelType().equals("1")) {
			holder.gz_first_item_star
			.setBackgroundResource(R.drawable.star_one);
		}else if(list.get(position).getLevelType().equals("2")){
				holder.gz_first_item_star.setBackgroundResource(R.drawable.star_two);
		}else if(list.get(position).getLevelType().equals("3")){
			holder.gz_first_item_star.setBackgroundResource(R.drawable.star_three);
		}else if(list.get(position).getLevelType().equals("4")){
			holder.gz_first_item_star.setBackgroundResource(R.drawable.star_four);
			}else if(list.get(position).getLevelType().equals("5")){
			holder.gz_first_item_star.setBackgroundResource(R.drawable.star_five);
			}
		
		// Wraps the book name in title brackets: it sets the opening mark, then appends the name
		// and the closing mark.
		holder.gz_first_item_bookname.setText("《");
		holder.gz_first_item_bookname.append(list.get(position).getBookName());
		holder.gz_first_item_bookname.append("》");
		holder.gz_first_item_bookname.setOnClickListener(mListener);
		holder.gz_first_item_bookname.setTag(position);
		// Runs after the mode block, so for these values its visibility overrides the GONE set
		// there. The values 1, empty and the literal text null show the add label with a click
		// handler; 2 hides the button; 3 shows the added label on a white background without
		// assigning a handler; any other value leaves the mode block's choice.
		if(list.get(position).getHasRead().equals("1") || list.get(position).getHasRead().equals("") || list.get(position).getHasRead().equals("null")) {
			holder.gz_first_item_hasRead_btn.setVisibility(View.VISIBLE);
			holder.gz_first_item_hasRead_btn.setText("想读");
			holder.gz_first_item_hasRead_btn.setOnClickListener(mListener);
			holder.gz_first_item_hasRead_btn.setTag(position);
		}else if(list.get(position).getHasRead().equals("2")) {
			holder.gz_first_item_hasRead_btn.setVisibility(View.GONE);
		}else if(list.get(position).getHasRead().equals("3")) {
			holder.gz_first_item_hasRead_btn.setVisibility(View.VISIBLE);
			holder.gz_first_item_hasRead_btn.setText("已加想读");
			holder.gz_first_item_hasRead_btn.setBackgroundResource(R.color.white);
		}
		// The time string must have at least 16 characters, since it is cut to its first 16 and
		// substring throws StringIndexOutOfBoundsException on a shorter one.
		holder.gz_first_item_commentTime.setText(list.get(position).getCommentTime().substring(0, 16));
		holder.gz_first_item_comment.setText(list.get(position).getComment());
		// The expand link appears only above 100 characters: a 101-character comment shows it and
		// a 100-character one does not. What a tap on it does is left to mListener.
		if(list.get(position).getComment().length()>100) {
			holder.gz_first_item_ckqw.setVisibility(View.VISIBLE);
			holder.gz_first_item_ckqw.setText("展开全文");
			holder.gz_first_item_ckqw.setOnClickListener(mListener);
			holder.gz_first_item_ckqw.setTag(position);
		}else {
			holder.gz_first_item_ckqw.setVisibility(View.GONE);
		}
		holder.gz_first_item_share_btn.setOnClickListener(mListener);
		holder.gz_first_item_share_btn.setTag(position);
		holder.gz_first_item_pinlun.setOnClickListener(mListener);
		holder.gz_first_item_pinlun.setTag(position);
		// 删除事件
		holder.gz_first_item_delete.setOnClickListener(mListener);
		holder.gz_first_item_delete.setTag(position);
		// Shows the praise count in parentheses, so 7 becomes (7).
		holder.gz_first_item_praiseNumber.setText("("+list.get(position).getPraisNumber()+")");
		holder.gz_first_item_praise_btn.setOnClickListener(mListener);
		holder.gz_first_item_praise_btn.setTag(position);

		// 二重评论内容
		LinearLayout layout_lin_fl = (LinearLayout) convertView.findViewById(R.id.gz_second_relative_btn);
		final LinearLayout layout_lin_second = (LinearLayout) convertView.findViewById(R.id.gz_second_relative_btn_second);
		for (int i = 0; i < list.get(position).getmCommentTwos().size(); i++) {
			final int position_two = i;
			// Indices 0 and 1 go into the visible block and index 2 onward into the hidden block,
			// so with five replies two show and three wait behind the toggle.
			if(i <2) {
				// Each reply inflates its own item view and nothing is reused, so every bind
				// inflates one view per reply.
				View mView = inflater.inflate(R.layout.bookdetail_comment_second_item, null);
				LinearLayout layout_item = (LinearLayout) mView.findViewById(R.id.bookdetail_comment_second_item_id);
				TextView bookdetail_second_member_comment = (TextView) layout_item.findViewById(R.id.bookdetail_second_member_comment);
				String nickName_one = list.get(position).getmCommentTwos().get(position_two).getNickName();
				final String FriendId =list.get(position).getmCommentTwos().get(position_two).getMemberId();
				final String Avatar =list.get(position).getmCommentTwos().get(position_two).getAvatar();
				final String Fxb = list.get(position).getmCommentTwos().get(position_two).getFxb();
				final String LevelType = list.get(position).getmCommentTwos().get(position_two).getLevelType();
				String ReviewedNickName = list.get(position).getmCommentTwos().get(position_two).getReviewedNickName();
				final String ReviewedFriendId =list.get(position).getmCommentTwos().get(position_two).getReviewedMemberId();
				final String cardNo = list.get(position).getmCommentTwos().get(position_two).getCardNo();
				final String reviewedCardNo = list.get(position).getmCommentTwos().get(position_two).getReviewedCardNo();
				// Type 1 is a plain reply rendered as name : text, and type 2 adds the replied-to
				// member as name, reply marker, replied-to name : text. Any other type leaves the
				// item's layout text.
				if(list.get(position).getmCommentTwos().get(position_two).getCommentType().equals("1")) {
					SpannableString span_nickName_one = new SpannableString(nickName_one);
					// The span opens the replying member's page using the data carried in the
					// reply bean; the trailing GZPeople string is passed to ShuoMClickableSpan as
					// given.
					ClickableSpan click_nickName_one =  new ShuoMClickableSpan(nickName_one,
							FriendId,
							Avatar,
							Fxb,LevelType,
							activity,
							cardNo,
							"GZPeople");

					span_nickName_one.setSpan(click_nickName_one,
							0, nickName_one.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

					span_nickName_one.setSpan(new
									AbsoluteSizeSpan((int) activity.getResources().getDimension(
											R.dimen.y28)), 0,
							nickName_one.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// The text is cleared first and then appended piece by piece, so each name
					// keeps the spans set on it.
					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list.get(position).getmCommentTwos().get(position_two).getComment());
					// The ClickableSpan receives taps only with LinkMovementMethod set on the
					// TextView.
					bookdetail_second_member_comment.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(list.get(position).getmCommentTwos().get(position_two).getCommentType().equals("2")) {
					SpannableString span_nickName_one = new SpannableString(nickName_one);
					ClickableSpan click_nickName_two =  new ShuoMClickableSpan(nickName_one,
							FriendId,
							Avatar,
							Fxb,LevelType,
							activity,
							cardNo,
							"GZPeople");

					span_nickName_one.setSpan(click_nickName_two, 0, nickName_one.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					span_nickName_one.setSpan(new AbsoluteSizeSpan((int)
							activity.getResources().getDimension(R.dimen.y28)),
							0,
							nickName_one.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					SpannableString span_ReviewedNickName = new SpannableString(ReviewedNickName);
					// A reply carries no avatar, fxb or level of the member replied to; the page
					// opened shows none until it loads that member.
					ClickableSpan click_nickName_review =  new ShuoMClickableSpan(ReviewedNickName,
							ReviewedFriendId,
							"",
							"","",
							activity,
							reviewedCardNo,
							"GZPeople");

					span_ReviewedNickName.setSpan(click_nickName_review, 0, ReviewedNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// Only the replied-to name gets the color R.color.reading_zhuse, while both
					// names get the same absolute size from R.dimen.y28.
					span_ReviewedNickName.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.reading_zhuse)), 0, span_ReviewedNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

					span_ReviewedNickName.setSpan(new AbsoluteSizeSpan((int)
							activity.getResources().getDimension(R.dimen.y28)),
							0,
							ReviewedNickName.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" 回复 ");
					bookdetail_second_member_comment.append(span_ReviewedNickName);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list.get(position).getmCommentTwos().get(position_two).getComment());
					bookdetail_second_member_comment.setMovementMethod(LinkMovementMethod.getInstance());

				}
				// The listener captures position and position_two and reads the list when tapped,
				// so it sees the list's contents at click time, not at bind time.
				bookdetail_second_member_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
							// Tapping someone else's reply opens CommentActivity to answer it,
							// passing operType 2 with the parent comment id and the reply id.
							// Tapping one's own reply shows the dialog with the isYourSelf message
							// instead.
							if (!userId.equals(list.get(position).getmCommentTwos().get(position_two).getMemberId())) {

								// 如果不是自己的评论二 才可以回复
								// 传递参数的类
								Bundle bundle = new Bundle();
								bundle.putString("userId", userId);
								bundle.putString("commentId", list.get(position).getCommentId());
								bundle.putString("commentReplyId", list.get(position).getmCommentTwos().get(position_two).getCommentReplyId());
								bundle.putString("operType", "2");
								Tools.start_activity(activity, CommentActivity.class,
										bundle);
								} else {
								showProgress(true, "isYourSelf");
							}
						}
				});
				layout_lin_fl.addView(layout_item);
			} else if (i >=2) {
				// Renders the same reply format as the branch above, repeated for the overflow
				// replies, so a change to the format must be made in both branches.
				View mView_second = inflater.inflate(R.layout.bookdetail_comment_second_item, null);
				LinearLayout layout_item_second = (LinearLayout) mView_second.findViewById(R.id.bookdetail_comment_second_item_id);
				TextView bookdetail_second_member_comment = (TextView) layout_item_second.findViewById(R.id.bookdetail_second_member_comment);
				String nickName_one = list.get(position).getmCommentTwos().get(position_two).getNickName();
				final String FriendId =list.get(position).getmCommentTwos().get(position_two).getMemberId();
				final String Avatar =list.get(position).getmCommentTwos().get(position_two).getAvatar();
				final String Fxb = list.get(position).getmCommentTwos().get(position_two).getFxb();
				final String LevelType = list.get(position).getmCommentTwos().get(position_two).getLevelType();
				String ReviewedNickName = list.get(position).getmCommentTwos().get(position_two).getReviewedNickName();
				final String ReviewedFriendId =list.get(position).getmCommentTwos().get(position_two).getReviewedMemberId();
				final String cardNo =list.get(position).getmCommentTwos().get(position_two).getCardNo();
				final String reviewedCardNo = list.get(position).getmCommentTwos().get(position_two).getReviewedCardNo();
				if(list.get(position).getmCommentTwos().get(position_two).getCommentType().equals("1")) {
					SpannableString span_nickName_one = new SpannableString(nickName_one);
					ClickableSpan click_nickName_one =  new ShuoMClickableSpan(nickName_one,
							FriendId,
							Avatar,
							Fxb,LevelType,
							activity,
							cardNo,
							"GZPeople");

					span_nickName_one.setSpan(click_nickName_one,
							0, nickName_one.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

					span_nickName_one.setSpan(new
									AbsoluteSizeSpan((int) activity.getResources().getDimension(
											R.dimen.y28)), 0,
							nickName_one.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					bookdetail_second_member_comment.setText("");
					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list.get(position).getmCommentTwos().get(position_two).getComment());
					bookdetail_second_member_comment.setMovementMethod(LinkMovementMethod.getInstance());
				}else if(list.get(position).getmCommentTwos().get(position_two).getCommentType().equals("2")) {
					SpannableString span_nickName_one = new SpannableString(nickName_one);
					ClickableSpan click_nickName_one =  new ShuoMClickableSpan(nickName_one,
							FriendId,
							Avatar,
							Fxb,LevelType,
							activity,
							cardNo,
							"GZPeople");

					span_nickName_one.setSpan(click_nickName_one,
							0, nickName_one.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


					span_nickName_one.setSpan(new
									AbsoluteSizeSpan((int) activity.getResources().getDimension(
											R.dimen.y28)), 0,
							nickName_one.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					SpannableString span_ReviewedNickName = new SpannableString(ReviewedNickName);
					// A reply carries no avatar, fxb or level of the member replied to; the page
					// opened shows none until it loads that member.
					ClickableSpan click_nickName_review =  new ShuoMClickableSpan(ReviewedNickName,
							ReviewedFriendId,
							"",
							"","",
							activity,
							reviewedCardNo,
							"GZPeople");
					span_ReviewedNickName.setSpan(click_nickName_review,
							0, ReviewedNickName.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					span_ReviewedNickName.setSpan(new
									ForegroundColorSpan(activity.getResources().getColor(R.color.reading_zhuse)), 0,
							span_ReviewedNickName.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					span_ReviewedNickName.setSpan(new AbsoluteSizeSpan
									((int)activity.getResources().getDimension(R.dimen.y28)),
							0,
							ReviewedNickName.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					bookdetail_second_member_comment.setText("");

					bookdetail_second_member_comment.append(span_nickName_one);
					bookdetail_second_member_comment.append(" 回复 ");
					bookdetail_second_member_comment.append(span_ReviewedNickName);
					bookdetail_second_member_comment.append(" : ");
					bookdetail_second_member_comment.append(list.get(position).getmCommentTwos().get(position_two).getComment());
					bookdetail_second_member_comment.setMovementMethod(LinkMovementMethod.getInstance());
				}
				bookdetail_second_member_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
							if (!userId.equals(list.get(position).getmCommentTwos().get(position_two).getMemberId())) {
								// 如果不是自己的评论二 才可以回复
								// 传递参数的类
								Bundle bundle = new Bundle();
								bundle.putString("userId", userId);
								bundle.putString("commentId", list.get(position).getCommentId());
								bundle.putString("commentReplyId", list.get(position).getmCommentTwos().get(position_two).getCommentReplyId());
								bundle.putString("operType", "2");
								Tools.start_activity(activity, CommentActivity.class,
										bundle);
							} else {
								showProgress(true, "isYourSelf");
							}
					}
				});
				layout_lin_second.addView(layout_item_second);
			}
			// Hides the overflow block on every pass of the loop, so the block starts collapsed
			// whenever the row has at least one reply.
			layout_lin_second.setVisibility(View.GONE);
		}
		// The toggle shows only when a third reply exists, which is exactly when the overflow
		// block has content; with two or fewer replies it is hidden.
		if(list.get(position).getmCommentTwos().size() < 3) {
			holder.gzcomment_second_relative_down.setVisibility(View.GONE);
				} else {
			holder.gzcomment_second_relative_down.setVisibility(View.VISIBLE);
		}
			// isDown lives in this listener, which is made anew on each bind, so the replies start
			// collapsed again whenever the row is rebuilt. Each tap flips the overflow block's
			// visibility and swaps the arrow image between up_hui and drow_hui.
			holder.gzcomment_second_relative_down.setOnClickListener(new View.OnClickListener() {
					boolean isDown = false;
					@Override
					public void onClick(View v) {
						if(!isDown) {
							layout_lin_second.setVisibility(View.VISIBLE);
							v.findViewById(R.id.gzcomment_second_relative_down_img).setBackgroundResource(R.drawable.up_hui);
							isDown = true;
						}else if(isDown) {
							layout_lin_second.setVisibility(View.GONE);
							v.findViewById(R.id.gzcomment_second_relative_down_img).setBackgroundResource(R.drawable.drow_hui);
							isDown = false;
						}
					}
				});
		return convertView;
	}
	/**
	 * Groups the child views that are looked up once per inflated row.
	 */
	public class ViewHolder {
		private CircularImage gz_first_item_img;
		private View gz_first_item_name;
		private TextView gz_first_item_nickname;
		private ImageView gz_first_item_sl_img;
		private ImageView gz_first_item_star;
		private TextView gz_first_item_bookname;
		public TextView gz_first_item_hasRead_btn;
		private TextView gz_first_item_commentTime;
		public TextView gz_first_item_comment;
		public TextView gz_first_item_ckqw;
		private View  gz_first_item_share_btn;
		private ImageView gz_first_item_share;
		public TextView gz_first_item_pinlun;
		private View gz_first_item_praise_btn;
		public TextView gz_first_item_praiseNumber;
		// 点赞图片
		public ImageView gz_first_item_praiseNumber_img;
		// 删除按钮
		private TextView gz_first_item_delete;

		private View gzcomment_second_relative_down;
		public ImageView gzcomment_second_relative_down_img;
	}
	/**
	 * Replaces any open dialog with a new one built from strMsg, then sizes the new dialog's
	 * window from the stored screen size.
	 */
	private void showProgress(boolean show,String strMsg) {
	// 取消
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
	// The subscribe_fail_btn button dismisses the dialog; the listener reads the field at click
	// time, so it dismisses whichever dialog the field holds then.
	HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(activity,
				mDialogFailClickListener, strMsg);
		// Taps outside the dialog do not close it.
		mHasSubscribeFailDialog.setCanceledOnTouchOutside(false);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay();
		// Width is the stored screen width and height is half the stored screen height, so 1080 by
		// 1920 gives 1080 by 960; a missing key reads as 0.
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		// Pads the dialog's content 30 pixels on each side and 50 at the bottom.
		mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}
}
