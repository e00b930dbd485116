/*
 * Shows a titleless dialog of six feedback categories and reports which one the user taps.
 * onCreateView inflates the layout, binds the six TextViews and gives each a small static click
 * listener that holds the fragment. On a click, that listener calls the matching callback if one
 * has been set, then dismisses the dialog; the separate close view only dismisses. Callbacks live
 * in package-private fields that the setters fill and the listeners read at click time, so a
 * setter takes effect for any click after it. updateTextColors marks the current category green
 * and the rest gray, and needs the views bound by onCreateView first.
 */
package syvevo.zxbs.view;

import syvevo.lib.LibApplication;
import syvevo.zxbs.R;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * 意见建议
 */
public class AdviceDialogFragment extends DialogFragment {

    /**
     * Six single-method callback interfaces, one per category, so each row can be given its own
     * handler; none receives an argument, so a handler knows its category only by which setter it
     * was passed to.
     */
    public interface FunctionCallback {
        void onSelected();
    }

    public interface OtherCallback {
        void onSelected();
    }

    public interface RouteCallback {
        void onSelected();
    }

    public interface BusCallback {
        void onSelected();
    }

    public interface NotFindStationCallback {
        void onSelected();
    }

    public interface NotSetCarCallback {
        void onSelected();
    }

    /**
     * Set through the setters below and read by the nested click listeners; a field left null
     * means a tap on that row only closes the dialog.
     */
    FunctionCallback functionListener;
    BusCallback busListener;
    RouteCallback routeListener;
    OtherCallback otherListener;
    NotFindStationCallback notFindStationListener;
    NotSetCarCallback notSetCarListener;

    /**
     * Filled by bindViews during onCreateView and null until then, so calling updateTextColors
     * earlier with a matching type would throw at the first setTextColor.
     */
    private TextView tvAppFunction;
    private TextView tvAdviceBus;
    private TextView tvAdviceRoute;
    private TextView tvAdviceOther;
    private TextView tvNotFindStation;
    private TextView tvNotSetCar;

    /**
     * Empty public no-argument constructor, which the framework uses when it recreates the
     * fragment; callbacks are not restored then, since they live only in fields.
     */
    public AdviceDialogFragment() {
    }

    @Override
    public View onCreateView(
            final  LayoutInflater inflater, final  ViewGroup container, final  Bundle savedInstanceState) {
        // The no-title feature is requested before the layout is built, because a window accepts
        // feature requests only before its content is set; getDialog() is dereferenced here, so
        // the fragment must be shown as a dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // attachToRoot is false because the DialogFragment places the returned view into the
        // dialog itself.
        final View root = inflater.inflate(R.layout.advice_type_dialog_view, container, false);

        // Binding must come first, because setListeners calls setOnClickListener on the fields
        // that bindViews fills.
        this.bindViews(root);
        this.setListeners(root);
        return root;
    }

    private void bindViews(final View root) {
    	// Each cast assumes the id in advice_type_dialog_view is a TextView; a missing id leaves
    	// the field null and setListeners then throws.
    	tvAppFunction = (TextView)root.findViewById(R.id.tv_app_function);
    	tvAdviceBus = (TextView)root.findViewById(R.id.tv_advice_bus);
    	tvAdviceRoute = (TextView)root.findViewById(R.id.tv_advice_route);
    	tvAdviceOther = (TextView)root.findViewById(R.id.tv_advice_other);
    	tvNotFindStation = (TextView)root.findViewById(R.id.tv_not_find_station);
    	tvNotSetCar = (TextView)root.findViewById(R.id.tv_not_set_car);
    }

    private void setListeners(final View root) {
    	// Each listener gets the fragment rather than a callback, so it reads the callback field
    	// at click time and sees a setter called after the dialog opened.
    	tvAppFunction.setOnClickListener(new FunctionClickListener(this));
    	tvAdviceBus.setOnClickListener(new BusClickListener(this));
    	tvAdviceRoute.setOnClickListener(new RouteClickListener(this));
    	tvAdviceOther.setOnClickListener(new OtherClickListener(this));
    	tvNotFindStation.setOnClickListener(new NotFindStationClickListener(this));
    	tvNotSetCar.setOnClickListener(new NotSetCarClickListener(this));
    	
    	// The close control is used only as a plain View, so it need not be a TextView.
    	final View tvDismiss = root.findViewById(R.id.iv_dismiss);
    	tvDismiss.setOnClickListener(new DismissClickListener(this));
    }
    
	/**
	 * Replaces any earlier callback; passing null turns the row into a plain close action. The
	 * other setters below behave the same way.
	 */
	public void setOtherListener(OtherCallback otherListener) {
		this.otherListener = otherListener;
	}

	public  void setFunctionListener(FunctionCallback functionListener) {
        this.functionListener = functionListener;
    }

	public void setRouteListener(RouteCallback routeListener) {
		this.routeListener = routeListener;
	}

	public  void setBusListener(BusCallback busListener) {
        this.busListener = busListener;
    }

	public void setNotFindStationListener(NotFindStationCallback notFindStationListener) {
		this.notFindStationListener = notFindStationListener;
	}

	public void setNotSetCarListener(NotSetCarCallback notSetCarListener) {
		this.notSetCarListener = notSetCarListener;
	}
	
	/**
	 * Compares curType against six string resources in turn and stops at the first equal one. For
	 * example, a curType equal to the advice_route string colors tvAdviceRoute with mine_green_bg
	 * and the other five with route_list_item_gray. A null or unmatched curType changes no color
	 * and leaves whatever was set before.
	 */
	public void updateTextColors(final String curType){
        if(getResources().getString(R.string.app_function).equals(curType)) {
        	// Colors are resolved from the application context rather than the fragment's. Every
        	// branch sets all six views, so exactly one row is green after a match.
        	tvAppFunction.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.mine_green_bg));
        	tvAdviceBus.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceRoute.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceOther.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotFindStation.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotSetCar.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        }else if(getResources().getString(R.string.advice_bus).equals(curType)) {
        	tvAppFunction.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceBus.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.mine_green_bg));
        	tvAdviceRoute.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceOther.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotFindStation.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotSetCar.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        }else if(getResources().getString(R.string.advice_route).equals(curType)) {
        	tvAppFunction.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceBus.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceRoute.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.mine_green_bg));
        	tvAdviceOther.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotFindStation.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotSetCar.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        }else if(getResources().getString(R.string.advice_other).equals(curType)) {
        	tvAppFunction.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceBus.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceRoute.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceOther.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.mine_green_bg));
        	tvNotFindStation.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotSetCar.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        }else if(getResources().getString(R.string.not_find_car).equals(curType)) {
        	tvAppFunction.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceBus.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceRoute.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceOther.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotFindStation.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.mine_green_bg));
        	tvNotSetCar.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        } else if(getResources().getString(R.string.not_set_car).equals(curType)) {
        	tvAppFunction.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceBus.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceRoute.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvAdviceOther.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotFindStation.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.route_list_item_gray));
        	tvNotSetCar.setTextColor(ContextCompat.getColor(LibApplication.getContext(), R.color.mine_green_bg));
        }
	}
	

	/** Each category row reports its pick to its own callback, if any, and closes the dialog. */
	static class FunctionClickListener implements View.OnClickListener {
		private final AdviceDialogFragment fragment;

		FunctionClickListener(AdviceDialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The callback runs before dismiss, so it executes while the dialog is still showing;
			// the dialog closes whether or not a callback was set.
			if (fragment.functionListener != null) {
				fragment.functionListener.onSelected();
			}
			fragment.dismiss();
		}
	}

	static class BusClickListener implements View.OnClickListener {
		private final AdviceDialogFragment fragment;

		BusClickListener(AdviceDialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (fragment.busListener != null) {
				fragment.busListener.onSelected();
			}
			fragment.dismiss();
		}
	}

	static class RouteClickListener implements View.OnClickListener {
		private final AdviceDialogFragment fragment;

		RouteClickListener(AdviceDialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (fragment.routeListener != null) {
				fragment.routeListener.onSelected();
			}
			fragment.dismiss();
		}
	}

	static class OtherClickListener implements View.OnClickListener {
		private final AdviceDialogFragment fragment;

		OtherClickListener(AdviceDialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (fragment.otherListener != null) {
				fragment.otherListener.onSelected();
			}
			fragment.dismiss();
		}
	}

	static class NotFindStationClickListener implements View.OnClickListener {
		private final AdviceDialogFragment fragment;

		NotFindStationClickListener(AdviceDialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (fragment.notFindStationListener != null) {
				fragment.notFindStationListener.onSelected();
			}
			fragment.dismiss();
		}
	}

	static class NotSetCarClickListener implements View.OnClickListener {
		private final AdviceDialogFragment fragment;

		NotSetCarClickListener(AdviceDialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (fragment.notSetCarListener != null) {
				fragment.notSetCarListener.onSelected();
			}
			fragment.dismiss();
		}
	}

	static class DismissClickListener implements View.OnClickListener {
		private final AdviceDialogFragment fragment;

		DismissClickListener(AdviceDialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Closes without calling any category callback.
			fragment.dismiss();
		}
	}
}
