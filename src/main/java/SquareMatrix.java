/**
 * Solves square linear systems A x = b, with A given at construction and kept by reference, by
 * Gaussian elimination with partial pivoting followed by back substitution.
 */
class SquareMatrix {
    // solves square linear equations
    int sz; // size of matrix
    double[][] data;

    public SquareMatrix(double[][] mtrx,int n) {
        sz = n;
        data = mtrx;
    }

    public double[] solve(double[] b) {
        // Solves matrix equation Ax=b by Gaussian elimination
        int i,j,k,l;

        // Works on copies, so data and b stay unchanged and one instance can solve several
        // right-hand sides.
        double[][] mtrx = new double[sz][sz];
        double[] y = new double[sz];

        for (i=0;i<sz;i++) {
            y[i] = b[i];
            for (j=0;j<sz;j++) {
                mtrx[i][j] = data[i][j];
            }
        }

        double tmp,tmpmax;

        // permutation has to reorder y
        for (i=0;i<sz;i++) {
            // Partial pivoting: the row with the largest absolute value in column i at or below
            // the diagonal is swapped up, along with its y entry.
            l = i;
            tmpmax = Math.abs(mtrx[i][i]);
            for (j=i+1;j<sz;j++) {
                if (Math.abs(mtrx[j][i])>tmpmax) {
                    tmpmax = Math.abs(mtrx[j][i]);
                    l = j;
                }
            }
            if (l!=i) {
                // permute elements
                for (j=i;j<sz;j++) {
                    tmp = mtrx[i][j];
                    mtrx[i][j] = mtrx[l][j];
                    mtrx[l][j] = tmp;
                }
                // permute y
                tmp = y[i];
                y[i] = y[l];
                y[l] = tmp;
            }
            for (j=i+1;j<sz;j++) {
                // Subtracting tt times the pivot row zeroes column i below the diagonal; y gets
                // the same operation.
                double tt = mtrx[j][i]/mtrx[i][i];
                mtrx[j][i] = 0.0;
                for (k=i+1;k<sz;k++) {
                    mtrx[j][k] -= mtrx[i][k]*tt;
                }
                y[j] -= y[i]*tt;
            }
        }
        double[] x = new double[sz];

        // Back substitution from the last row upward over the upper triangular matrix left by
        // elimination.
        for (i=sz-1;i>=0;i--) {
            double tt = y[i];
            for (j=i+1;j<sz;j++) {
                tt -= mtrx[i][j]*x[j];
            }
            x[i] = tt/mtrx[i][i];
        }

        return x;
    }
}
