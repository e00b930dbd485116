/*
 * Groups a schedule response: a list of ClassesBean entries, an integer error code, the allFull,
 * bookDeadLine and noClass strings, and a list of TicketAwardBean ranges with their text. It
 * contains no logic. ClassesBean adds client-side flags for selection and for current day,
 * tomorrow and the day after, alongside the values it carries.
 */
package syvevo.zxbs.beans;

import java.util.List;

public class ScheduleBean {
    private List<ClassesBean> classes;
    private int errorCode;
    /**
     * allFull, bookDeadLine and noClass are Strings, so any flag or time they hold is left for
     * callers to parse and compare.
     */
    private String allFull;
    private String bookDeadLine;

    private String noClass;

    public String getNoClass() {
        return noClass;
    }

    public void setNoClass(String noClass) {
        this.noClass = noClass;
    }

    /**
     * Stays null until setTicketAward is called, so callers must check for null before iterating.
     */
    private List<TicketAwardBean> ticketAward;

    public String getAllFull() {
        return allFull;
    }

    public void setAllFull(String allFull) {
        this.allFull = allFull;
    }

    public String getBookDeadLine() {
        return bookDeadLine;
    }

    public void setBookDeadLine(String bookDeadLine) {
        this.bookDeadLine = bookDeadLine;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<ClassesBean> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassesBean> classes) {
        this.classes = classes;
    }

    public List<TicketAwardBean> getTicketAward() {
        return ticketAward;
    }

    public void setTicketAward(List<TicketAwardBean> ticketAward) {
        this.ticketAward = ticketAward;
    }

    /**
     * One award tier: an integer range from rangeStart to rangeEnd with the text shown for it.
     * Nothing here checks that rangeStart is not above rangeEnd, or that tiers in the list do not
     * overlap.
     */
    public static class TicketAwardBean {
        private int rangeStart;
        private int rangeEnd;
        private String content;

        public int getRangeStart() {
            return rangeStart;
        }

        public void setRangeStart(int rangeStart) {
            this.rangeStart = rangeStart;
        }

        public int getRangeEnd() {
            return rangeEnd;
        }

        public void setRangeEnd(int rangeEnd) {
            this.rangeEnd = rangeEnd;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * One schedule entry. freeSeat and price are Strings, so seat counts and amounts must be
     * parsed before any arithmetic.
     */
    public static class ClassesBean {
        private String isbook;
        private String lineBaseId;
        private String orderDate;
        private String freeSeat;
        private String lineClassid;
        private String price;
        /**
         * isSelect and the three day flags start false and are independent booleans. Nothing in
         * this class prevents more than one day flag from being true at once.
         */
        private boolean isSelect = false;
        private boolean isCurrentDay = false;
        private boolean isTomorrow = false;
        private boolean isAfterTomorrow = false;
        /**
         * Defaults to 0 when never set, the same value an explicit 0 gives, so callers cannot tell
         * the two apart.
         */
        private int dataType;
        private String discountContent;

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public boolean isCurrentDay() {
            return isCurrentDay;
        }

        public void setCurrentDay(boolean currentDay) {
            isCurrentDay = currentDay;
        }

        public boolean isTomorrow() {
            return isTomorrow;
        }

        public void setTomorrow(boolean tomorrow) {
            isTomorrow = tomorrow;
        }

        public boolean isAfterTomorrow() {
            return isAfterTomorrow;
        }

        public void setAfterTomorrow(boolean afterTomorrow) {
            isAfterTomorrow = afterTomorrow;
        }

        public String getLineBaseId() {
            return lineBaseId;
        }

        public void setLineBaseId(String lineBaseId) {
            this.lineBaseId = lineBaseId;
        }

        public String getOrderDate() {
            return orderDate;
        }

        public void setOrderDate(String orderDate) {
            this.orderDate = orderDate;
        }

        public String getFreeSeat() {
            return freeSeat;
        }

        public void setFreeSeat(String freeSeat) {
            this.freeSeat = freeSeat;
        }

        public String getLineClassid() {
            return lineClassid;
        }

        public void setLineClassid(String lineClassid) {
            this.lineClassid = lineClassid;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getIsbook() {
            return isbook;
        }

        public void setIsbook(String isbook) {
            this.isbook = isbook;
        }

        public String getDiscountContent() {
            return discountContent;
        }

        public void setDiscountContent(String discountContent) {
            this.discountContent = discountContent;
        }
    }
}
