/*
 * Base for fragments that get their host activity's services, such as the loading dialog, sharing,
 * the launch URI and server-response checks, through OnFragmentInteractionListener, which
 * BaseActivity implements. The listener is picked up on attach and dropped on detach; every helper
 * checks it, so calls made while detached do nothing or return null or false. Navigation helpers
 * start activities for result from the fragment, so replies arrive in the fragment's
 * onActivityResult.
 */
package com.pelmevex.intranet;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

    /**
     * Host activity cast to the listener; null before attach and after onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public BaseFragment() {
       }

    public interface OnFragmentInteractionListener {
        Uri onFragmentGetSchemaData();
        void onFragmentShowProgressbar();
        void onFragmentHideProgressbar();
        void onFragmentShareThis(String share);
        boolean onFragmentHttpResponseOk(int code, JSONObject json) throws JSONException;
    }

    public interface OnListFragmentListener {
        void onListFragmentInteraction(Object item);
    }

    /**
     * Attaching to a host that does not implement the listener throws at once; the null check
     * keeps the first host found when both onAttach overloads run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mListener==null) {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    /**
     * Older overload, kept because some platform versions call only this one; the logic matches
     * the Context version.
     */
    @Override
    public void onAttach(Activity context){
        super.onAttach(context);
        if (mListener==null) {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    /**
     * Only changes the title when the host is MainActivity; under any other host the call has no
     * effect.
     */
    protected void setActionBarTitle(String title) {
        Activity ac = getActivity();
        if (ac instanceof MainActivity){
            ((MainActivity) ac).setToolbarTitle(title);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }



    protected void goToNewTicket(){
        Intent i = new Intent(getActivity(), NewTicketActivity.class);
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // under NEW_TICKET (14).
        startActivityForResult(i, NEW_TICKET);
    }

    protected final static int NEW_TICKET= 14;


    protected void goToEditProfile(){
        Intent i = new Intent(getActivity(),EditProfileActivity.class);
        startActivityForResult(i,EDIT_PROF);
    }

    protected final static int EDIT_PROF= 15;


    /**
     * The Parcelable goes into the "object" extra; no result is expected.
     */
    protected void goToPdfPreview(Parcelable object){
        Intent i = new Intent(getActivity(), PreviewPdfActivity.class);
        i.putExtra("object",object);
        startActivity(i);
    }



    protected void showProgressDialog() {
        if (mListener!=null){
            mListener.onFragmentShowProgressbar();
        }
    }

    protected void hideProgressDialog(){
        if (mListener!=null){
            mListener.onFragmentHideProgressbar();
        }
    }

    protected Uri getSchemaData(){
        return mListener!=null ? mListener.onFragmentGetSchemaData() : null;
    }

    protected void shareThis(String share){
        if (mListener!=null){
            mListener.onFragmentShareThis(share);
        }
    }

    protected boolean isHttpResponseOk(int httpResponseCode, JSONObject obj) throws JSONException {
        // False whenever the fragment is detached, so callers treat a detached state like a failed
        // response.
        return  mListener != null && mListener.onFragmentHttpResponseOk(httpResponseCode,obj);
    }


    protected void goToInteractions(int ticket_id){
        Intent i = new Intent(getActivity(),InteractionsActivity.class);
        i.putExtra("ticket_id",ticket_id);
        // Uses the same code 16 as BaseActivity.INTER_ACT, but the reply goes to this fragment.
        startActivityForResult(i, INTER_ACT);
    }

    protected final static int INTER_ACT= 16;

}
