/*
 * Runs a four-card lucky draw over the whole screen. setPokerList inflates the cards and writes
 * the prize names on them. After a second it turns all four face down and slides them to the
 * screen centre; then one click is accepted. The click records the card, its face views and its
 * prize, then posts the draw request. DrawResponseHandler writes the returned prize name, and then
 * startZoomIn, flipSelectedCard and startSlideOut run in turn, each started from the previous
 * one's end listener. The result text appears last. setPrizeBean must be called before a click,
 * because requestDraw reads prizeInfo.
 */
package syvevo.zxbs.view;

import syvevo.lib.MyAsyncHttpResponseHandler;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.lib.util.JsonUtils;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.ActivityPrizeBean;
import syvevo.zxbs.beans.DrawResultBean;
import syvevo.zxbs.utils.ScreenUtils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import java.util.List;

public class DrawAnimationView extends RelativeLayout {

    Context context;
    RelativeLayout pokerSlot1;
    private RelativeLayout pokerSlot2;
    private RelativeLayout pokerSlot3;
    private RelativeLayout pokerSlot4;

    private RelativeLayout cardBack1;
    private RelativeLayout cardFront1;
    private RelativeLayout cardBack2;
    private RelativeLayout cardFront2;
    private RelativeLayout cardBack3;
    private RelativeLayout cardFront3;
    private RelativeLayout cardBack4;
    private RelativeLayout cardFront4;

    private TextView prizeText1;
    private TextView prizeText2;
    private TextView prizeText3;
    private TextView prizeText4;

    private ImageView cancelButton;
    private View frontView, backView;
    private ActivityPrizeBean prizeInfo;
    TextView titleView;
    TextView drawInfoView;
    DrawCancelListener cancelListener;

    private float screenHeight, screenWidth;
    /**
     * Measured 100 ms after fillPrizeTexts runs. The centring maths uses these values, and they
     * are 0 before that.
     */
    float cardWidth, cardHeight;
    /**
     * canClick turns true only when the slide-in ends. hasClicked then blocks further clicks until
     * a failed request clears it.
     */
    boolean canClick = false;
    boolean hasClicked = false;

    /**
     * Padded in place to four entries by fillPrizeTexts.
     */
    private List<ActivityPrizeBean.PrizeBean> pokerList;

    /**
     * The slot view that was clicked; zoom and setPokerContent act on it.
     */
    View clickedCard;

    /**
     * The picked card's prize. Its name is replaced by the server's result before the card is
     * turned over.
     */
    ActivityPrizeBean.PrizeBean selectedPrize;

    public DrawAnimationView(Context context) {
        super(context);

        this.context = context;
        initLayoutParams();
    }

    public DrawAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initLayoutParams();
    }

    public DrawAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initLayoutParams();
    }

    private void initLayoutParams() {
        // The explicit width and height from ScreenUtils replace FILL_PARENT, so the view is sized
        // to the screen in pixels.
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.width = (int) ScreenUtils.getScreenWidth(context);
        params.height = (int) ScreenUtils.getScreenHeight(context);

        setLayoutParams(params);
    }


    public void setPrizeBean(ActivityPrizeBean prizeBean) {
        this.prizeInfo = prizeBean;
    }

    public void setPokerList(List<ActivityPrizeBean.PrizeBean> pokerList) {
        // Starts the whole sequence. Each call inflates and adds another copy of the layout, so
        // call it once. The list passed in is modified when padded.
        this.pokerList = pokerList;

        inflateViews(context);
        fillPrizeTexts();
        setCameraDistances();
        // new Handler() binds to the calling thread's looper, so this is called on the UI thread.
        // After 1 s the 100 ms card measurement has already run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startFlipCards();
            }
        }, 1000L);

        bindClicks();
    }

    public void setOnDrawCancelListener(DrawCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * 初始化View
     *
     * @param context 上下文
     */
    private void inflateViews(Context context) {
        // Every slot, face and prize text field is filled from this one layout; they stay null
        // until it runs, so all other methods depend on setPokerList.
        View view = LayoutInflater.from(context).inflate(R.layout.draw_animation_view, null);

        //titleView
        titleView = (TextView) view.findViewById(R.id.tv_title);

        //卡牌槽
        pokerSlot1 = (RelativeLayout) view.findViewById(R.id.rl_poker_1);
        pokerSlot2 = (RelativeLayout) view.findViewById(R.id.rl_poker_2);
        pokerSlot3 = (RelativeLayout) view.findViewById(R.id.rl_poker_3);
        pokerSlot4 = (RelativeLayout) view.findViewById(R.id.rl_poker_4);

        //cancel
        cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);

        //抽奖信息
        drawInfoView = (TextView) view.findViewById(R.id.tv_draw_info);

        //扑克1的正反面
        cardBack1 = (RelativeLayout) view.findViewById(R.id.rl_card_back_1);
        cardFront1 = (RelativeLayout) view.findViewById(R.id.rl_card_front_1);

        //扑克2的正反面
        cardBack2 = (RelativeLayout) view.findViewById(R.id.rl_card_back_2);
        cardFront2 = (RelativeLayout) view.findViewById(R.id.rl_card_front_2);

        //扑克3和4的正反面
        cardBack3 = (RelativeLayout) view.findViewById(R.id.rl_card_back_3);
        cardFront3 = (RelativeLayout) view.findViewById(R.id.rl_card_front_3);
        cardBack4 = (RelativeLayout) view.findViewById(R.id.rl_card_back_4);
        cardFront4 = (RelativeLayout) view.findViewById(R.id.rl_card_front_4);

        //卡牌中的奖品
        prizeText1 = (TextView) view.findViewById(R.id.tv_prize_1);
        prizeText2 = (TextView) view.findViewById(R.id.tv_prize_2);
        prizeText3 = (TextView) view.findViewById(R.id.tv_prize_3);
        prizeText4 = (TextView) view.findViewById(R.id.tv_prize_4);

        //控件初始化完成后添加到RelativeLayout中
        addView(view);
    }


    /**
     * 用奖品信息填充卡牌
     */
    private void fillPrizeTexts() {
        //1.获得屏幕宽高
        screenHeight = ScreenUtils.getScreenHeight(context);
        screenWidth = ScreenUtils.getScreenWidth(context);

        //2.设置卡牌大小
        pokerSlot1.postDelayed(new Runnable() {
            @Override
            public void run() {
                cardWidth = cardBack1.getMeasuredWidth();
                cardHeight = cardBack1.getMeasuredHeight();

            }
        }, 100L);

        //3.用抽奖列表填充卡牌
        if (pokerList != null) {
            // A list of 1 to 3 prizes is padded with the "thanks" entry up to four: a list of 2
            // gets two padded entries. An empty list is left alone and no card text is set. A list
            // longer than four shows only its first four.
            if (pokerList.size() > 0 && pokerList.size() < 4) {
                int fillCount = 4 - pokerList.size();
                for (int i = 0; i < fillCount; i++) {
                    ActivityPrizeBean.PrizeBean prizeBean = new ActivityPrizeBean.PrizeBean();
                    prizeBean.setPriName(context.getString(R.string.thanks_draw));
                    pokerList.add(prizeBean);
                }
            }
            if (pokerList.size() >= 4) {
                prizeText1.setText(pokerList.get(0).getPriName());
                prizeText2.setText(pokerList.get(1).getPriName());
                prizeText3.setText(pokerList.get(2).getPriName());
                prizeText4.setText(pokerList.get(3).getPriName());
            }
        }
    }

    /**
     * 取消按钮和四个卡牌的点击
     */
    private void bindClicks() {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener from setOnDrawCancelListener directly, so it must be set
                // before the cancel button can be pressed.
                cancelListener.onCancel();
            }
        });


        // Each slot gets its own listener instance; onClick tells the cards apart by comparing the
        // clicked view with the slot fields.
        pokerSlot1.setOnClickListener(new CardClickListener());
        pokerSlot2.setOnClickListener(new CardClickListener());
        pokerSlot3.setOnClickListener(new CardClickListener());
        pokerSlot4.setOnClickListener(new CardClickListener());
    }

    /**
     * 卡牌点击响应
     */
    public class CardClickListener implements View.OnClickListener {

        /**
         * Maps the clicked slot to its list index and its front and back views, which
         * flipSelectedCard later turns.
         */
        @Override
        public void onClick(View v) {

            // Clicks count only after the slide-in has finished, and only the first one does.
            // A failed draw request resets hasClicked.
            if (!canClick || hasClicked) {
                return;
            }
            int index = 0;

            if (v == pokerSlot1) {
                index = 0;
                frontView = cardFront1;
                backView = cardBack1;
            } else if (v == pokerSlot2) {
                index = 1;
                frontView = cardFront2;
                backView = cardBack2;
            } else if (v == pokerSlot3) {
                index = 2;
                frontView = cardFront3;
                backView = cardBack3;
            } else if (v == pokerSlot4) {
                index = 3;
                frontView = cardFront4;
                backView = cardBack4;
            }

            // With one to three prizes the padding guarantees four entries. For an empty list
            // selectedPrize stays null, and the response handler creates one.
            if (pokerList != null && pokerList.size() >= 4) {
                selectedPrize = pokerList.get(index);
            }
            // Set before the request is sent, so taps while it is in flight are ignored.
            hasClicked = true;

            clickedCard = v;
            // The title is hidden while drawing; a failed request shows it again.
            titleView.setVisibility(View.INVISIBLE);

            requestDraw();
        }

    }


    /**
     * 给卡片正反面设置摄像头距离
     */
    private void setCameraDistances() {
        // A large camera distance, scaled by screen density, keeps the 3D flip in the animator
        // resources from looking strongly distorted on any screen.
        float distance = 16000 * getResources().getDisplayMetrics().density;
        cardFront1.setCameraDistance(distance);
        cardBack1.setCameraDistance(distance);
        cardFront2.setCameraDistance(distance);
        cardBack2.setCameraDistance(distance);
        cardFront3.setCameraDistance(distance);
        cardBack3.setCameraDistance(distance);
        cardFront4.setCameraDistance(distance);
        cardBack4.setCameraDistance(distance);

    }


    /**
     * 翻转卡片
     */
    final void startFlipCards() {
        // 加载翻转动画
        AnimatorSet anim1 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.poker_anim_out);
        // Each face needs its own AnimatorSet because a set drives a single target, and every
        // loadAnimator call returns a new instance. "Out" runs on the fronts and "in" on the
        // backs, so the cards end face down.
        AnimatorSet anim2 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.poker_anim_in);
        AnimatorSet anim3 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.poker_anim_out);
        AnimatorSet anim4 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.poker_anim_in);
        AnimatorSet anim5 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.poker_anim_out);
        AnimatorSet anim6 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.poker_anim_in);
        AnimatorSet anim7 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.poker_anim_out);
        AnimatorSet anim8 = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.poker_anim_in);

        // 给4个卡片设置不同的要翻转的对象集合
        anim1.setTarget(cardFront1);
        anim2.setTarget(cardBack1);
        anim1.start();
        anim2.start();

        anim3.setTarget(cardFront2);
        anim4.setTarget(cardBack2);
        anim3.start();
        anim4.start();

        anim5.setTarget(cardFront3);
        anim6.setTarget(cardBack3);
        anim5.start();
        anim6.start();

        anim7.setTarget(cardFront4);
        anim8.setTarget(cardBack4);
        anim7.start();
        anim8.start();
        // Only card 1's back-in set triggers the slide-in; the other six sets start at the same
        // moment from the same resources.
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startSlideIn();
            }
        });
    }


    /**
     * 滑入中心点
     */
    final void startSlideIn() {
        // The duration applies to all eight translations, which run together after 200 ms. Clicks
        // are enabled only once every card has arrived at the centre.
        AnimatorSet anim = new AnimatorSet();
        anim.setDuration(400L);
        anim.setStartDelay(200L);
        anim.playTogether(translateXToCenter(pokerSlot1), translateXToCenter(pokerSlot2), translateXToCenter(pokerSlot3), translateXToCenter(pokerSlot4),
                translateYToCenter(pokerSlot1), translateYToCenter(pokerSlot2), translateYToCenter(pokerSlot3), translateYToCenter(pokerSlot4));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                canClick = true;
            }
        });
        anim.start();
    }

    /**
     * 水平移动至中心点
     *
     * @param view 要移动的view
     * @return 返回偏移动画
     */
    private ObjectAnimator translateXToCenter(View view) {
        int left = 0;
        int top = 0;
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        left = loc[0];
        top = loc[1];

        // The translation that puts the card's centre at the screen centre. Example: screen 1080,
        // left 100, card width 300 gives 540 - 100 - 150 = 290. getLocationOnScreen includes any
        // current translation and scale, so the current translation is added back to keep the
        // target absolute. A single-value animator starts from the property's current value.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX() + screenWidth / 2 - left - cardWidth / 2);
        return anim;
    }

    /**
     * 垂直移动至中心点
     *
     * @param view 要移动的view
     * @return 返回偏移动画
     */
    private ObjectAnimator translateYToCenter(View view) {
        int left = 0;
        int top = 0;
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        left = loc[0];
        top = loc[1];

        // The vertical counterpart of translateXToCenter, adding back the card's current
        // translation in the same way.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY() + screenHeight / 2 - top - cardHeight / 2);
        return anim;
    }

    /**
     * 滑出到初始位置
     */
    final void startSlideOut() {
        AnimatorSet anim = new AnimatorSet();
        anim.setDuration(400L);
        anim.playTogether(
                translateXBack(pokerSlot1),
                translateXBack(pokerSlot2),
                translateXBack(pokerSlot3),
                translateXBack(pokerSlot4),
                translateYBack(pokerSlot1),
                translateYBack(pokerSlot2),
                translateYBack(pokerSlot3),
                translateYBack(pokerSlot4));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                drawInfoView.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    /**
     * 水平移动回初始点位置
     *
     * @param view 要移动的view
     * @return 返回偏移动画
     */
    private ObjectAnimator translateXBack(View view) {
        int left = 0;
        int top = 0;
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        left = loc[0];
        top = loc[1];

        // Measured from where the slot is now. A centred slot at scale 1 has left = 540 − 150 =
        // 390 on a 1080 screen with a 300-wide card, so 540 − 390 − 150 = 0 and the target
        // translation is 0, the slot's laid-out place.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", -(screenWidth / 2 - left - cardWidth / 2));
        return anim;
    }

    /**
     * 垂直移动回初始点位置
     *
     * @param view 要移动的view
     * @return 返回偏移动画
     */
    private ObjectAnimator translateYBack(View view) {
        int left = 0;
        int top = 0;
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        left = loc[0];
        top = loc[1];

        // The vertical counterpart of translateXBack: the same sum with top, screenHeight and
        // cardHeight.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", -(screenHeight / 2 - top - cardHeight / 2));
        return anim;
    }

    /**
     * 点击后翻转卡片
     */
    final void flipSelectedCard() {
        // 加载翻转动画
        AnimatorSet anim1 = (AnimatorSet) AnimatorInflater.loadAnimator(context,
                R.animator.poker_anim_out);
        // The back flips out and the front flips in, so the clicked card ends face up.
        // setPokerContent writes the prize onto the front before both start, so it is visible as
        // the front turns in.
        AnimatorSet anim2 = (AnimatorSet) AnimatorInflater.loadAnimator(context,
                R.animator.poker_anim_in);

        anim1.setTarget(backView);
        anim2.setTarget(frontView);


        setPokerContent(clickedCard);

        // Slide-out starts when the front finishes turning in.
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startSlideOut();
            }
        });

        anim1.start();
        anim2.start();
    }

    /**
     * 设置Poker上的的抽奖奖品文字信息
     *
     * @param v 点击后的卡牌
     */
    private void setPokerContent(View v) {
        // Writes the prize name into the clicked slot's text; nothing is written when
        // selectedPrize is null.
        if (selectedPrize != null) {
            if (v == pokerSlot1) {
                prizeText1.setText(selectedPrize.getPriName());
            } else if (v == pokerSlot2) {
                prizeText2.setText(selectedPrize.getPriName());
            } else if (v == pokerSlot3) {
                prizeText3.setText(selectedPrize.getPriName());
            } else if (v == pokerSlot4) {
                prizeText4.setText(selectedPrize.getPriName());
            }
        }
    }


    /**
     * 点击后选中卡牌放大
     */
    final void startZoomIn() {
        // The scale animators are built from clickedCard before this set starts. Re-centring
        // targets come out equal to the current translations, so the slots hold their place while
        // the clicked card grows from 1 to 1.5 times its size. The flip follows when it ends.
        AnimatorSet anim = new AnimatorSet();
        anim.setDuration(400L);
        anim.setStartDelay(100L);
        anim.playTogether(translateXToCenter(pokerSlot1), translateXToCenter(pokerSlot2), translateXToCenter(pokerSlot3), translateXToCenter(pokerSlot4),
                translateYToCenter(pokerSlot1), translateYToCenter(pokerSlot2), translateYToCenter(pokerSlot3), translateYToCenter(pokerSlot4),
                scaleXAnimator(), scaleYAnimator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipSelectedCard();
            }
        });
        anim.start();
    }

    /**
     * 水平放大
     */
    private ObjectAnimator scaleXAnimator() {
        // Grows the clicked card's width from 1 to 1.5 times; it returns null when nothing has
        // been clicked.
        ObjectAnimator anim = null;
        if (clickedCard != null) {
            anim = ObjectAnimator.ofFloat(clickedCard, "scaleX", 1.0f, 1.5f);
        }
        return anim;
    }

    /**
     * 垂直放大
     */
    private ObjectAnimator scaleYAnimator() {
        // Same as scaleXAnimator, for the height.
        ObjectAnimator anim = null;
        if (clickedCard != null) {
            anim = ObjectAnimator.ofFloat(clickedCard, "scaleY", 1.0f, 1.5f);
        }
        return anim;
    }


    /**
     * 向服务器请求抽奖
     */
    private void requestDraw() {
        // Posts proId, lineId and the fixed project type LOTTERY to the draw endpoint, and orderId
        // when present. The reply goes to DrawResponseHandler, which holds this view.
        AsyncHttpClient client = AsyHttpUtils.getAsyClient();
        RequestParams params = new RequestParams();
        params.put("proId", prizeInfo.getProId());
        params.put("lineId", prizeInfo.getLineId());
        params.put("prjType", "LOTTERY");

        // orderId is sent only when it is not empty.
        if (StringUtils.isNotEmpty(prizeInfo.getOrderId())) {
            params.put("orderId", prizeInfo.getOrderId());
        }

        client.post(IApplication.SERVER_URL + "/app_activity/prizes/draw", params,
                new DrawResponseHandler(this, context, true));
    }


    public interface DrawCancelListener {
        void onCancel();
    }

    /**
     * The draw's reply names the prize of the picked card: it is shown under the cards and the
     * picked card zooms in and turns over to show it.
     */
    static class DrawResponseHandler extends MyAsyncHttpResponseHandler {
        private final DrawAnimationView view;

        DrawResponseHandler(DrawAnimationView view, Context context, boolean isShow) {
            super(context, isShow);
            this.view = view;
        }

        /**
         * super.onSuccess runs first, and pCallbackValue is read after it. A parse error or an
         * empty prize name falls back to the "thanks" string, so the animation always continues.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            DrawResultBean result = null;
            try {
                result = JsonUtils.jsonToEntity(pCallbackValue, DrawResultBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String prizeName = result == null || StringUtils.isEmpty(result.getPriName())
                    ? view.context.getString(R.string.thanks_draw) : result.getPriName();
            // selectedPrize is null when the list had fewer than four entries. A new one is
            // created here so that setPokerContent has a name to show.
            if (view.selectedPrize == null) {
                view.selectedPrize = new ActivityPrizeBean.PrizeBean();
            }
            view.selectedPrize.setPriName(prizeName);
            view.drawInfoView.setText(prizeName);
            view.startZoomIn();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            // Reopens the choice: hasClicked is cleared while canClick stays true, so another card
            // can be tapped and a new request sent.
            view.hasClicked = false;
            view.titleView.setVisibility(View.VISIBLE);
        }
    }
}
